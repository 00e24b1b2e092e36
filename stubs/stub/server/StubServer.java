/*
 * Stand-in for the app's server, which cannot be had. It answers for the hosts named in
 * CommonRequestUrl (service.example and files.example) and runs in the same JVM as the start and
 * the tests: StubServer.start() binds 127.0.0.1 on a free port and sets the JVM's proxy setting
 * (http.proxyHost/http.proxyPort), so every HttpURLConnection to those hosts reaches it. HTTPS goes
 * through its second proxy port (https.proxyHost/https.proxyPort), which tunnels each CONNECT to
 * its TLS port; keytool makes its certificate for both hosts at start, and the JVM's HTTPS
 * connections trust that certificate. It keeps
 * its data in memory and does each endpoint's work. What only the operator makes comes from the
 * data folder stubs/data/ (read relative to the working directory, the project root), read anew
 * at each request so that it can be edited as the operator would:
 *   labels.json     the operator's labels: id, newsclassname, newsclasspicurl, isrecommend (1 = on the plaza)
 *   exercises.json  the exercises (topics): id, newsclassname, newsclasspicurl
 *   stickers.json   the stickers: StickerBean keys; newsclassid names the label or exercise a post made with it joins
 *   banner.json     the plaza banner entries (newstypeid 401): NNewsBean keys, with newsshowtype and bbsurl
 *   weather.json    by city ("西安市"): the weatherinfo object (temp1-6, weather1-6, wind1-6, img_title1-12)
 *   pm.json         by city ("西安"): the array of hourly readings, each with "aqi"
 *   update.json     the update record
 *   www/<host>/...  the plain files, served at http(s)://<host>/...: the welcome text (the URL of the welcome
 *                   picture, which is beside it), the about text, the share text (GBK) and the logo
 * Label and exercise ids share one space (both are "newsclass" rows); labels that users add get the next free id.
 *
 * Requests. A JSON endpoint is https://service.example/CNWestService/<name> (HTTPS only). Its
 * parameters are taken from the JSON object body of a POST (as BaseRequestPost sends them) and from the query
 * string (URL-decoded) of a GET. Numbers may come as JSON numbers or strings. UploadDGFileService
 * takes a multipart body whose first part is the file, and answers its URL as "path".
 * Answers are one JSON object (UTF-8) with "result": "1" done, "2" refused with a "message" for the
 * user, "3" server error. Lists: "list" (array) and "allcount" (all matches), paged by pageindex
 * (from 1) and pagesize (all when absent). Times are "yyyy-MM-dd HH:mm:ss". Lists of values in a
 * post are "{$}a{$}b{$}" ("" when none); listpicurl is the picture URL as it was uploaded, and
 * newspicurl the same for the full-screen gallery, with the post's title for each picture as newspictitle.
 * isattention ("1"/"0") is relative to the viewer, "loginid" (BaseRequestPost adds it for the logged-in user).
 * GetDGNewslistService with isrecommend=1 lists the posts that someone has liked (there is no editor).
 * GetQARankService ranks the users by their points (AddPointService): nickname, qasum.
 *
 * Shapes of some endpoints and of the push messages:
 * - Search, GetDGIMFByKeyWordService: {"keyword", "pageindex", "pagesize", viewer} ->
 *   {"result":"1", "allcount":<users matched>, "list":[AttentionBean: users whose nickname or username
 *   holds the keyword], "labellist":[LabelBean: labels whose name holds it, all of them]}.
 * - Followed list, GetMyAttentionListService: {"otherid", "pageindex", "pagesize", viewer} ->
 *   {"result":"1", "allcount", "list":[AttentionBean]}, the users otherid follows, newest first. AttentionBean
 *   rows (here and in the fans and likers lists) carry the row's user id both as "id" and "userid", with
 *   "nickname", "facepicurl", "isattention". GetDGUserListService {"newsid", ...} lists the likers of
 *   that post, newest first.
 * - Stickers, GetDGStickerlistService: {} -> {"result":"1", "list":[{"id", "newsclassid", "stickername",
 *   "stickericourl", "stickerpicurl", "createtime", "isshow", "sort"}]}, ordered by sort.
 * - Update, GetDGUpdateInfoService (GET or POST, no parameters) -> {"result":"1", "versioncode":<int>,
 *   "versionname", "url":<the apk>, "description"}: an update when versioncode is above the app's own.
 * - Push server, GetDGPushServerinfoService: {} -> {"result":"1", "ip":"127.0.0.1", "port":<int>,
 *   "domain":"service.example"}: connect Smack to ip:port with the service name domain, e.g.
 *   new ConnectionConfiguration(ip, port, domain). The server offers no STARTTLS and takes SASL PLAIN
 *   on the plain socket, so Smack's defaults (SecurityMode.enabled) do; SecurityMode.required would not.
 * - Device token, AddDGAndroidtokenService: {"androidtoken":"<device token, the IMEI>", "userid":<id>, absent
 *   for no user} -> {"result":"1"}. It links the token to that user (or to none) and
 *   makes the token's XMPP account: username = the token in lower case, password = the token, on the domain
 *   above (JID <token>@service.example, any resource). A token other than letters, digits, '.', '_', '-' gets "2".
 * - Push messages: <message from="service.example" to="<token>@service.example"> of type normal, whose
 *   body is a JSON object as NotifyTools.showPushNotify reads it. A private message (AddDGMessageService) goes
 *   to every device of the recipient: {"type":"message", "userid":"<sender id>", "toid":"<recipient id>",
 *   "title":"<sender's nickname>: <text>", "uptime":<now + 3 hours>}. News from the operator,
 *   StubServer.pushNews(title, newsids...), goes to every device: {"type":"singlenews" (one id) or
 *   "morenews", "newsid":"<ids joined by ','>", "title", "uptime"}; PushListActivity sends that newsid as
 *   "ids" to GetDGNewslistService. A device that is not connected gets its messages when it next logs in.
 *   The server lets PushService's raw "dingge" keep-alive pass.
 */
package stub.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final String SERVICE = "/CNWestService/";
	private static final File DATA = new File("stubs/data");
	/** The profile keys a user may set. */
	private static final String[] PROFILE = { "password", "nickname", "realname", "email", "phonenum",
			"address", "birthday", "sex", "facepicurl", "descriptions", "sinaweibo", "wechat",
			"school", "hobby", "constellation", "normaladdr", "coordinate", "location" };

	private static int port;
	private static int tlsProxyPort;
	private static int xmppPort;
	private static int seq;

	// the store
	private static final Map<Integer, User> USERS = new LinkedHashMap<Integer, User>();
	private static final TreeMap<Integer, Post> POSTS = new TreeMap<Integer, Post>();
	private static final List<Comment> COMMENTS = new ArrayList<Comment>();
	private static final List<Msg> MESSAGES = new ArrayList<Msg>();
	private static final List<Action> ACTIONS = new ArrayList<Action>();
	/** {follower, followed}, newest first */
	private static final List<int[]> FOLLOWS = new ArrayList<int[]>();
	/** {userid, newsid}, newest first */
	private static final List<int[]> COLLECTIONS = new ArrayList<int[]>();
	/** {userid, exerciseid} */
	private static final List<int[]> SIGNINS = new ArrayList<int[]>();
	private static final List<JSONObject> LABELS = new ArrayList<JSONObject>();
	private static final List<JSONObject> REPORTS = new ArrayList<JSONObject>();
	private static final List<JSONObject> FEEDBACK = new ArrayList<JSONObject>();
	/** device token to user id, 0 for none */
	private static final Map<String, Integer> DEVICES = new LinkedHashMap<String, Integer>();
	private static final Map<String, byte[]> UPLOADS = new HashMap<String, byte[]>();

	private static class User {
		int id;
		int point;
		String bind;
		JSONObject prof = new JSONObject();
	}

	private static class Post {
		int id, userid;
		String title, pic, time, coordinate, location;
		/** seconds a list shows the post once drawn, as the operator sets it on upload; null for none */
		Integer stilltime;
		List<Integer> classes = new ArrayList<Integer>();
		/** newest first */
		List<Integer> likers = new ArrayList<Integer>();
	}

	private static class Comment {
		int id, newsid, userid, parentid, support;
		String name, content, time, coordinate, location;
	}

	private static class Msg {
		int from, to;
		boolean read;
		String text, time, coordinate, location;
	}

	private static class Action {
		int id, userid, toid, newsid;
		String action, time;
	}

	private interface Handler {
		Object handle(JSONObject p) throws Exception;
	}

	private interface Row<T> {
		Object json(T item) throws Exception;
	}

	private static final Map<String, Handler> HANDLERS = new HashMap<String, Handler>();

	/**
	 * Starts the stand-in and its push server once, and points the JVM's proxy setting at it.
	 * 
	 * @return the HTTP port
	 */
	public static synchronized int start() {
		if (port == 0) {
			try {
				xmppPort = PushServer.start();
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				http.createContext("/", StubServer::exchange);
				http.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "StubServer");
					t.setDaemon(true);
					return t;
				}));
				http.start();
				port = http.getAddress().getPort();
				SSLContext tls = tls();
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls));
				https.createContext("/", StubServer::exchange);
				https.setExecutor(http.getExecutor());
				https.start();
				HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
				tlsProxyPort = tunnels(https.getAddress().getPort());
			} catch (Exception e) {
				throw new IllegalStateException("the server stand-in did not start", e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tlsProxyPort));
		return port;
	}

	/**
	 * The stand-in's own key and certificate for its two hosts, made by the JDK's keytool in a new
	 * folder; the JVM's HTTPS connections trust it.
	 */
	private static SSLContext tls() throws Exception {
		File store = new File(Files.createTempDirectory("stubserver").toFile(), "tls.p12");
		store.deleteOnExit();
		store.getParentFile().deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=service.example", "-ext", "SAN=dns:service.example,dns:files.example",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stubserver")
				.inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "stubserver".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "stubserver".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return tls;
	}

	/**
	 * The HTTPS proxy: answers each CONNECT with 200 and then relays the tunnel to the TLS port.
	 * 
	 * @return the proxy's port
	 */
	private static int tunnels(int tlsPort) throws IOException {
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				Socket client = proxy.accept();
				daemon(() -> {
					InputStream in = client.getInputStream();
					// the CONNECT request and its headers end with an empty line
					for (int crlf = 0, c; crlf < 4 && (c = in.read()) >= 0;) {
						crlf = c == '\r' || c == '\n' ? crlf + 1 : 0;
					}
					Socket server = new Socket(InetAddress.getLoopbackAddress(), tlsPort);
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(LATIN1));
					daemon(() -> {
						server.getInputStream().transferTo(client.getOutputStream());
						client.shutdownOutput();
					});
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				});
			}
		});
		return proxy.getLocalPort();
	}

	private interface Work {
		void run() throws IOException;
	}

	private static void daemon(Work work) {
		Thread t = new Thread(() -> {
			try {
				work.run();
			} catch (IOException e) {
				// the peer closed the connection
			}
		}, "StubServer");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The operator's news push: sends a singlenews (one id) or morenews notification to every
	 * registered device.
	 */
	public static synchronized void pushNews(String title, int... newsids) {
		StringBuilder ids = new StringBuilder();
		for (int id : newsids) {
			ids.append(ids.length() == 0 ? "" : ",").append(id);
		}
		String body = obj("type", newsids.length == 1 ? "singlenews" : "morenews", "newsid", ids.toString(),
				"title", title, "uptime", later()).toString();
		for (String token : DEVICES.keySet()) {
			PushServer.send(xmppUser(token), body);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static void exchange(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":.*", "").toLowerCase(Locale.ROOT);
			byte[] out = null;
			String type = "application/json; charset=utf-8";
			if (path.startsWith(SERVICE) && ex instanceof HttpsExchange) {
				Object answer = answer(path.substring(SERVICE.length()), uri.getRawQuery(),
						ex.getRequestHeaders().getFirst("Content-Type"), body);
				out = answer == null ? null : answer.toString().getBytes(UTF8);
			} else if (path.startsWith("/upload/")) {
				synchronized (StubServer.class) {
					out = UPLOADS.get(path.substring(8));
				}
				type = contentType(path);
			} else if (!path.contains("..")) {
				File file = new File(DATA, "www/" + host + path);
				out = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				type = contentType(path);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		} finally {
			ex.close();
		}
	}

	private static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		if (ext.equals("png") || ext.equals("gif")) {
			return "image/" + ext;
		}
		if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		}
		return ext.equals("apk") ? "application/vnd.android.package-archive" : "text/plain";
	}

	/** The answer of one endpoint, or null when there is no such endpoint. */
	private static synchronized Object answer(String name, String query, String type, byte[] body) {
		try {
			if (name.equals("UploadDGFileService")) {
				return upload(type, body);
			}
			Handler handler = HANDLERS.get(name);
			return handler == null ? null : handler.handle(params(query, body));
		} catch (Exception e) {
			e.printStackTrace();
			return obj("result", "3", "message", "服务器错误");
		}
	}

	/** The parameters: the JSON object body (POST), then the query string (GET). */
	private static JSONObject params(String query, byte[] body) throws JSONException {
		String text = new String(body, UTF8).trim();
		JSONObject p = text.isEmpty() ? new JSONObject() : new JSONObject(text);
		form(p, query);
		return p;
	}

	private static void form(JSONObject p, String text) throws JSONException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), UTF8), URLDecoder.decode(pair.substring(eq + 1), UTF8));
			}
		}
	}

	/** The contents of the parts of a multipart body. */
	private static List<byte[]> multipart(String type, byte[] body) {
		List<byte[]> parts = new ArrayList<byte[]>();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!boundary.find()) {
			return parts;
		}
		byte[] delim = ("\r\n--" + boundary.group(1)).getBytes(LATIN1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int at = indexOf(data, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			int head = indexOf(data, "\r\n\r\n".getBytes(LATIN1), start);
			int next = head < 0 ? -1 : indexOf(data, delim, head + 4);
			if (next < 0) {
				break;
			}
			parts.add(Arrays.copyOfRange(data, head + 4, next));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** UploadDGFileService: stores the file, the first part of the upload, and answers its URL as "path". */
	private static JSONObject upload(String type, byte[] body) {
		List<byte[]> parts = multipart(type, body);
		if (parts.isEmpty() || parts.get(0).length == 0) {
			return obj("result", "2", "message", "没有收到文件");
		}
		byte[] bytes = parts.get(0);
		String ext = bytes[0] == (byte) 0x89 ? "png" : bytes[0] == 'G' ? "gif" : "jpg";
		String name = ++seq + "." + ext;
		UPLOADS.put(name, bytes);
		return obj("result", "1", "path", "http://files.example/upload/" + name);
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static JSONObject ok() {
		return obj("result", "1");
	}

	private static JSONObject fail(String message) {
		return obj("result", "2", "message", message);
	}

	private static String str(JSONObject p, String key) {
		Object v = p.opt(key);
		return v == null || v == JSONObject.NULL ? null : v.toString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int num(JSONObject p, String key, int def) {
		String s = str(p, key);
		try {
			return empty(s) ? def : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The numbers in a list such as "{$}5{$}7{$}" or "12,34". */
	private static List<Integer> ids(String s) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String part : (s == null ? "" : s).split("[^0-9]+")) {
			if (!part.isEmpty() && !ids.contains(Integer.valueOf(part))) {
				ids.add(Integer.valueOf(part));
			}
		}
		return ids;
	}

	private static String wrap(List<String> values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			sb.append("{$}").append(v);
		}
		return values.isEmpty() ? "" : sb.append("{$}").toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The expiry time of a push. */
	private static String later() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3 * 3600000L));
	}

	private static Object data(String name) throws Exception {
		File file = new File(DATA, name);
		return file.isFile() ? new JSONTokener(new String(Files.readAllBytes(file.toPath()), UTF8)).nextValue() : null;
	}

	private static JSONArray dataList(String name) throws Exception {
		Object list = data(name);
		return list instanceof JSONArray ? (JSONArray) list : new JSONArray();
	}

	private static <T> JSONObject page(JSONObject p, List<T> items, Row<T> row) throws Exception {
		int size = num(p, "pagesize", 0);
		int from = size > 0 ? (Math.max(1, num(p, "pageindex", 1)) - 1) * size : 0;
		JSONArray list = new JSONArray();
		for (int i = from; i < items.size() && (size <= 0 || i < from + size); i++) {
			list.put(row.json(items.get(i)));
		}
		return obj("result", "1", "allcount", items.size(), "list", list);
	}

	private static User user(JSONObject p, String key) {
		return USERS.get(num(p, key, 0));
	}

	private static User byName(String username) {
		for (User u : USERS.values()) {
			if (u.prof.optString("username").equals(username)) {
				return u;
			}
		}
		return null;
	}

	private static String nick(User u) {
		return u == null ? "" : empty(u.prof.optString("nickname")) ? u.prof.optString("username")
				: u.prof.optString("nickname");
	}

	private static String face(User u) {
		return u == null ? "" : u.prof.optString("facepicurl");
	}

	private static int viewer(JSONObject p) {
		return num(p, "loginid", 0);
	}

	private static boolean has(List<int[]> pairs, int a, int b) {
		for (int[] pair : pairs) {
			if (pair[0] == a && pair[1] == b) {
				return true;
			}
		}
		return false;
	}

	/** The other ends of the pairs whose end `side` is id, in list order. */
	private static List<Integer> ends(List<int[]> pairs, int side, int id) {
		List<Integer> ends = new ArrayList<Integer>();
		for (int[] pair : pairs) {
			if (pair[side] == id) {
				ends.add(pair[1 - side]);
			}
		}
		return ends;
	}

	private static User newUser(String username, String password) {
		User u = new User();
		u.id = ++seq;
		try {
			u.prof.put("username", username).put("password", password).put("sex", 1);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		USERS.put(u.id, u);
		return u;
	}

	private static void setProfile(User u, JSONObject p) throws JSONException {
		for (String key : PROFILE) {
			if (p.has(key) && p.get(key) != JSONObject.NULL) {
				u.prof.put(key, key.equals("sex") ? num(p, key, 1) : p.get(key));
			}
		}
	}

	/** A user as the login, profile and update answers give it, flat beside "result". */
	private static JSONObject userJson(User u, int viewer, boolean own) throws JSONException {
		JSONObject o = new JSONObject(u.prof.toString());
		if (!own) {
			o.remove("password");
		}
		int works = 0;
		for (Post n : POSTS.values()) {
			works += n.userid == u.id ? 1 : 0;
		}
		return o.put("result", "1").put("userid", u.id).put("point", String.valueOf(u.point))
				.put("supportnum", String.valueOf(ends(FOLLOWS, 1, u.id).size()))
				.put("attentionnum", String.valueOf(ends(FOLLOWS, 0, u.id).size()))
				.put("pronum", String.valueOf(works)).put("facepicurl", face(u))
				.put("collectionnum", String.valueOf(collections(u.id).size()))
				.put("isattention", has(FOLLOWS, viewer, u.id) ? "1" : "0");
	}

	/** A user row (AttentionBean). */
	private static JSONObject attention(int id, int viewer) {
		User u = USERS.get(id);
		return obj("id", String.valueOf(id), "userid", String.valueOf(id), "nickname", nick(u), "facepicurl", face(u),
				"isattention", has(FOLLOWS, viewer, id) ? "1" : "0");
	}

	/** Every label and exercise: the operator's, then those that users made. */
	private static List<JSONObject> classes() throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String kind : new String[] { "label", "exercise" }) {
			JSONArray list = dataList(kind + "s.json");
			for (int i = 0; i < list.length(); i++) {
				all.add(list.getJSONObject(i).put("kind", kind));
			}
		}
		all.addAll(LABELS);
		return all;
	}

	private static JSONObject newsclass(int id) throws Exception {
		for (JSONObject c : classes()) {
			if (c.optInt("id") == id) {
				return c;
			}
		}
		return null;
	}

	private static List<Comment> commentsOf(int newsid) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : COMMENTS) {
			if (c.newsid == newsid) {
				list.add(c);
			}
		}
		return list;
	}

	private static Comment comment(int id) {
		for (Comment c : COMMENTS) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** A post (NNewsBean), with its newest 3 comments or all of them. */
	private static JSONObject news(Post n, boolean allComments) throws Exception {
		List<String> ids = new ArrayList<String>(), names = new ArrayList<String>(), faces = new ArrayList<String>();
		for (int id : n.likers) {
			ids.add(String.valueOf(id));
			names.add(nick(USERS.get(id)));
			faces.add(face(USERS.get(id)));
		}
		List<String> eids = new ArrayList<String>(), enames = new ArrayList<String>();
		List<String> lids = new ArrayList<String>(), lnames = new ArrayList<String>();
		for (int id : n.classes) {
			JSONObject c = newsclass(id);
			if (c != null) {
				boolean exercise = c.optString("kind").equals("exercise");
				(exercise ? eids : lids).add(String.valueOf(id));
				(exercise ? enames : lnames).add(c.optString("newsclassname"));
			}
		}
		List<Comment> comments = commentsOf(n.id);
		JSONArray commentRows = new JSONArray();
		for (int i = allComments ? 0 : Math.max(0, comments.size() - 3); i < comments.size(); i++) {
			Comment c = comments.get(i);
			Comment parent = comment(c.parentid);
			commentRows.put(obj("id", String.valueOf(c.id), "userid", String.valueOf(c.userid), "name", c.name,
					"content", c.content,
					"parentuserid", parent == null ? null : String.valueOf(parent.userid),
					"parentusername", parent == null ? null : parent.name));
		}
		List<String> titles = new ArrayList<String>();
		for (String pic : n.pic.split(Pattern.quote("{$}"))) {
			if (!pic.isEmpty()) {
				titles.add(n.title);
			}
		}
		User author = USERS.get(n.userid);
		return obj("id", n.id, "userid", n.userid, "nickname", nick(author), "facepicurl", face(author), "createtime", n.time,
				"newstitle", n.title, "listpicurl", n.pic, "coordinate", n.coordinate, "location", n.location,
				"newspicurl", n.pic, "newspictitle", wrap(titles),
				"supportid", wrap(ids), "supportname", wrap(names), "supportfacepicurl", wrap(faces),
				"exerciseid", wrap(eids), "exercisename", wrap(enames), "newsclassid", wrap(lids),
				"newsclassname", wrap(lnames), "commentnum", comments.size(), "comment", commentRows, "stilltime", n.stilltime);
	}

	/** A comment (NCommentBean). */
	private static JSONObject commentJson(Comment c) {
		return obj("id", c.id, "userid", c.userid, "name", c.name, "content", c.content,
				"support", c.support, "createtime", c.time, "facepicurl", face(USERS.get(c.userid)),
				"coordinate", c.coordinate, "location", c.location);
	}

	/** A comment thread as sent: the comment, then its parent, and so on to the root. */
	private static JSONArray thread(Comment c) {
		JSONArray thread = new JSONArray();
		for (Comment k = c; k != null; k = comment(k.parentid)) {
			thread.put(commentJson(k));
		}
		return thread;
	}

	private static List<Integer> collections(int userid) {
		List<Integer> list = new ArrayList<Integer>();
		for (int newsid : ends(COLLECTIONS, 0, userid)) {
			if (POSTS.containsKey(newsid)) {
				list.add(newsid);
			}
		}
		return list;
	}

	private static void action(int userid, String action, int newsid, int toid) {
		Action a = new Action();
		a.id = ++seq;
		a.userid = userid;
		a.action = action;
		a.newsid = newsid;
		a.toid = toid;
		a.time = now();
		ACTIONS.add(0, a);
	}

	/** The activity items for a user: those of the users it follows, and those done to it by others. */
	private static List<Action> actionsFor(int userid) {
		List<Integer> followed = ends(FOLLOWS, 0, userid);
		List<Action> list = new ArrayList<Action>();
		for (Action a : ACTIONS) {
			if (followed.contains(a.userid) || a.toid == userid && a.userid != userid) {
				list.add(a);
			}
		}
		return list;
	}

	/** A private message (MessageBean) as seen with `who` as its user. */
	private static JSONObject message(Msg m, int who, boolean read) {
		User u = USERS.get(who);
		return obj("userid", String.valueOf(who), "toid", String.valueOf(m.to), "nickname", nick(u),
				"facepicurl", face(u), "message", m.text, "createtime", m.time, "isread", read ? "1" : "0");
	}

	private static String xmppUser(String token) {
		return token.toLowerCase(Locale.ROOT);
	}

	private static void on(String name, Handler handler) {
		HANDLERS.put(name, handler);
	}

	// ---------------------------------------------------------------- the endpoints

	static {
		// accounts
		on("DGRegisterService", p -> {
			String username = str(p, "username");
			if (empty(username) || empty(str(p, "password"))) {
				return fail("请输入用户名和密码");
			}
			if (byName(username) != null) {
				return fail("用户名已存在");
			}
			User u = newUser(username, str(p, "password"));
			setProfile(u, p);
			return obj("result", "1", "userid", u.id);
		});
		on("DGLoginService", p -> {
			String uid = str(p, "uid");
			User u;
			if (!empty(uid)) {
				String bind = str(p, "type") + ":" + uid;
				u = null;
				for (User k : USERS.values()) {
					u = bind.equals(k.bind) ? k : u;
				}
				if (u == null) {
					String username = str(p, "type") + "_" + uid;
					while (byName(username) != null) {
						username += "_";
					}
					u = newUser(username, "");
					u.bind = bind;
					setProfile(u, p);
				}
			} else {
				u = byName(str(p, "username"));
				if (u == null || !u.prof.optString("password").equals(str(p, "password"))) {
					return fail("用户名或密码错误");
				}
			}
			return userJson(u, u.id, true);
		});
		on("UpdateDGUserInfoService", p -> {
			User u = user(p, "userid");
			if (u == null) {
				return fail("用户不存在");
			}
			setProfile(u, p);
			return userJson(u, u.id, true);
		});
		on("GetDGUserinfoService", p -> {
			User u = user(p, "otherid");
			return u == null ? fail("用户不存在") : userJson(u, viewer(p), false);
		});
		on("AddPointService", p -> {
			User u = user(p, "userid");
			if (u == null) {
				return fail("用户不存在");
			}
			u.point++;
			return obj("result", "1", "point", String.valueOf(u.point));
		});

		// posts
		on("AddDGUploadnewsService", p -> {
			User u = user(p, "userid");
			if (u == null) {
				return fail("请先登录");
			}
			if (empty(str(p, "uploadpicurl")) && empty(str(p, "uploadtitle"))) {
				return fail("请输入内容");
			}
			Post n = new Post();
			n.id = ++seq;
			n.userid = u.id;
			n.title = str(p, "uploadtitle") == null ? "" : str(p, "uploadtitle");
			n.pic = str(p, "uploadpicurl") == null ? "" : str(p, "uploadpicurl");
			n.time = now();
			n.coordinate = str(p, "coordinate");
			n.location = str(p, "location");
			n.stilltime = p.has("stilltime") ? num(p, "stilltime", 0) : null;
			for (int id : ids(str(p, "newsclassid"))) {
				if (newsclass(id) != null) {
					n.classes.add(id);
				}
			}
			POSTS.put(n.id, n);
			action(u.id, "add", n.id, u.id);
			return ok();
		});
		on("GetDGNewslistService", p -> {
			if ("401".equals(str(p, "newstypeid"))) {
				JSONArray banner = dataList("banner.json");
				return obj("result", "1", "allcount", banner.length(), "list", banner);
			}
			int other = num(p, "otherid", 0);
			int newsid = num(p, "newsid", 0);
			int newsclass = num(p, "newsclassid", 0);
			List<Integer> only = p.has("ids") ? ids(str(p, "ids")) : null;
			List<Post> list = new ArrayList<Post>();
			for (Post n : POSTS.descendingMap().values()) {
				if ((only == null || only.contains(n.id)) && (other == 0 || n.userid == other)
						&& (other == 0 || newsid == 0 || n.id <= newsid)
						&& (newsclass == 0 || n.classes.contains(newsclass))
						&& (!"1".equals(str(p, "isrecommend")) || !n.likers.isEmpty())) {
					list.add(n);
				}
			}
			JSONObject answer = page(p, list, n -> news(n, other != 0));
			JSONObject c = newsclass == 0 ? null : newsclass(newsclass);
			if (c != null) {
				answer.put("newsclassname", c.optString("newsclassname"))
						.put("newsclasspicurl", c.opt("newsclasspicurl"))
						.put("facepicurl", c.has("userid") ? face(USERS.get(c.optInt("userid"))) : null);
			}
			return answer;
		});
		on("UpdateDGNewsInfoService", p -> {
			Post n = POSTS.get(num(p, "newsid", 0));
			if (n == null) {
				return fail("内容不存在");
			}
			if (n.userid != num(p, "userid", 0)) {
				return fail("只能删除自己发布的内容");
			}
			POSTS.remove(n.id);
			return ok();
		});
		on("AddDGSupportService", p -> {
			Post n = POSTS.get(num(p, "newsid", 0));
			User u = user(p, "userid");
			if (n == null || u == null) {
				return fail(n == null ? "内容不存在" : "请先登录");
			}
			if (num(p, "isdelete", 0) == 1) {
				n.likers.remove(Integer.valueOf(u.id));
			} else if (n.likers.contains(u.id)) {
				return fail("已经赞过了");
			} else {
				n.likers.add(0, u.id);
			}
			return obj("result", "1", "news", news(n, "1".equals(str(p, "isuserpage"))));
		});
		on("AddDGReportService", p -> {
			if (user(p, "userid") == null || !POSTS.containsKey(num(p, "newsid", 0)) || empty(str(p, "content"))) {
				return fail("举报失败");
			}
			REPORTS.add(new JSONObject(p.toString()).put("createtime", now()));
			return ok();
		});
		on("AddDGCollectionService", p -> {
			User u = user(p, "userid");
			int newsid = num(p, "newsid", 0);
			if (u == null || !POSTS.containsKey(newsid)) {
				return fail(u == null ? "请先登录" : "内容不存在");
			}
			if (has(COLLECTIONS, u.id, newsid)) {
				return fail("已经收藏过了");
			}
			COLLECTIONS.add(0, new int[] { u.id, newsid });
			return ok();
		});
		on("GetDGCollectionService", p -> page(p, collections(num(p, "userid", 0)), id -> {
			Post n = POSTS.get(id);
			return obj("newsid", String.valueOf(id), "userid", String.valueOf(n.userid), "listpicurl", n.pic);
		}));
		on("DeleteDGCollectionService", p -> {
			List<Integer> ids = ids(str(p, "newsid"));
			int userid = num(p, "userid", 0);
			for (Iterator<int[]> it = COLLECTIONS.iterator(); it.hasNext();) {
				int[] pair = it.next();
				if (pair[0] == userid && ids.contains(pair[1])) {
					it.remove();
				}
			}
			return ok();
		});

		// comments
		Handler addComment = p -> {
			Post n = POSTS.get(num(p, "newsid", 0));
			User u = user(p, "userid");
			if (n == null || u == null) {
				return fail(n == null ? "内容不存在" : "请先登录");
			}
			if (empty(str(p, "content"))) {
				return fail("请输入评论内容");
			}
			Comment c = new Comment();
			c.id = ++seq;
			c.newsid = n.id;
			c.userid = u.id;
			Comment parent = comment(num(p, "parentid", 0));
			c.parentid = parent != null && parent.newsid == n.id ? parent.id : 0;
			c.name = empty(str(p, "name")) ? u.prof.optString("username") : str(p, "name");
			c.content = str(p, "content");
			c.time = now();
			c.coordinate = str(p, "coordinate");
			c.location = str(p, "location");
			COMMENTS.add(c);
			return obj("result", "1", "news", news(n, "1".equals(str(p, "isuserpage"))));
		};
		Handler getComments = p -> {
			List<Comment> list = commentsOf(num(p, "newsid", 0));
			Collections.reverse(list);
			if (num(p, "isrecommend", 0) == 1) {
				List<Comment> hot = new ArrayList<Comment>();
				for (Comment c : list) {
					if (c.support > 0) {
						hot.add(c);
					}
				}
				hot.sort((a, b) -> b.support - a.support);
				JSONArray threads = new JSONArray();
				for (Comment c : hot.subList(0, Math.min(3, hot.size()))) {
					threads.put(thread(c));
				}
				return obj("result", "1", "list", threads);
			}
			return page(p, list, c -> thread(c));
		};
		Handler supportComment = p -> {
			Comment c = comment(num(p, "id", 0));
			if (c == null) {
				return fail("评论不存在");
			}
			c.support++;
			return ok();
		};
		on("AddDGCommentService", addComment);
		on("AddCommentService", addComment);
		on("GetDGCommentService", getComments);
		on("GetCommentService", getComments);
		on("SupportDGCommentService", supportComment);
		on("SupportCommentService", supportComment);

		// labels, exercises, stickers
		on("GetDGNewsclassService", p -> {
			List<JSONObject> labels = new ArrayList<JSONObject>();
			for (JSONObject c : classes()) {
				if (c.optString("kind").equals("label")
						&& (!"1".equals(str(p, "isrecommend")) || c.optInt("isrecommend") == 1)) {
					labels.add(obj("id", c.optString("id"), "newsclassname", c.optString("newsclassname")));
				}
			}
			labels.sort((a, b) -> b.optInt("id") - a.optInt("id"));
			return page(p, labels, c -> c);
		});
		on("AddDGNewsclassService", p -> {
			String name = str(p, "newsclassname") == null ? "" : str(p, "newsclassname").replace("#", "").trim();
			if (name.isEmpty()) {
				return fail("请输入标签名");
			}
			int id = 0;
			for (JSONObject c : classes()) {
				if (c.optString("newsclassname").equals(name)) {
					return fail("标签已存在");
				}
				id = Math.max(id, c.optInt("id"));
			}
			LABELS.add(obj("id", id + 1, "newsclassname", name, "userid", num(p, "userid", 0), "kind", "label",
					"createtime", now()));
			return obj("result", "1", "id", id + 1);
		});
		on("GetDGExerciseService", p -> {
			JSONArray list = dataList("exercises.json");
			for (int i = 0; i < list.length(); i++) {
				JSONObject e = list.getJSONObject(i);
				e.put("id", e.optString("id")).put("exercisecount", ends(SIGNINS, 1, e.optInt("id")).size());
			}
			return obj("result", "1", "allcount", list.length(), "list", list);
		});
		on("AddDGExerciseService", p -> {
			User u = user(p, "userid");
			JSONObject e = newsclass(num(p, "exerciseid", 0));
			if (u == null || e == null || !e.optString("kind").equals("exercise")) {
				return fail(u == null ? "请先登录" : "活动不存在");
			}
			if (has(SIGNINS, u.id, e.optInt("id"))) {
				return fail("已经签到过了");
			}
			SIGNINS.add(new int[] { u.id, e.optInt("id") });
			return ok();
		});
		on("GetDGStickerlistService", p -> {
			JSONArray list = dataList("stickers.json");
			List<JSONObject> stickers = new ArrayList<JSONObject>();
			for (int i = 0; i < list.length(); i++) {
				stickers.add(list.getJSONObject(i));
			}
			stickers.sort((a, b) -> a.optInt("sort") - b.optInt("sort"));
			return page(p, stickers, s -> s);
		});

		// people
		on("AddAttentionService", p -> {
			User u = user(p, "userid"), to = user(p, "toid");
			if (u == null || to == null) {
				return fail("用户不存在");
			}
			if (u == to) {
				return fail("不能关注自己");
			}
			if (has(FOLLOWS, u.id, to.id)) {
				return fail("已经关注过了");
			}
			FOLLOWS.add(0, new int[] { u.id, to.id });
			return ok();
		});
		on("RemoveAttentionService", p -> {
			int userid = num(p, "userid", 0), toid = num(p, "toid", 0);
			for (Iterator<int[]> it = FOLLOWS.iterator(); it.hasNext();) {
				int[] pair = it.next();
				if (pair[0] == userid && pair[1] == toid) {
					it.remove();
					return ok();
				}
			}
			return fail("还没有关注");
		});
		on("GetAttentionMeListService", p -> page(p, ends(FOLLOWS, 1, num(p, "otherid", 0)), id -> attention(id, viewer(p))));
		on("GetMyAttentionListService", p -> page(p, ends(FOLLOWS, 0, num(p, "otherid", 0)), id -> attention(id, viewer(p))));
		on("GetDGUserListService", p -> {
			Post n = POSTS.get(num(p, "newsid", 0));
			return page(p, n == null ? new ArrayList<Integer>() : n.likers, id -> attention(id, viewer(p)));
		});
		on("GetDGIMFByKeyWordService", p -> {
			String key = str(p, "keyword") == null ? "" : str(p, "keyword");
			List<Integer> users = new ArrayList<Integer>();
			for (User u : USERS.values()) {
				if (nick(u).contains(key) || u.prof.optString("username").contains(key)) {
					users.add(u.id);
				}
			}
			JSONArray labels = new JSONArray();
			for (JSONObject c : classes()) {
				if (c.optString("kind").equals("label") && c.optString("newsclassname").contains(key)) {
					labels.put(obj("id", c.optString("id"), "newsclassname", c.optString("newsclassname")));
				}
			}
			return page(p, users, id -> attention(id, viewer(p))).put("labellist", labels);
		});

		// activity
		on("AddDGActionService", p -> {
			User u = user(p, "userid");
			Post n = POSTS.get(num(p, "newsid", 0));
			if (u == null || empty(str(p, "action"))) {
				return fail("参数错误");
			}
			action(u.id, str(p, "action"), n == null ? 0 : n.id, num(p, "toid", 0));
			return ok();
		});
		on("GetDGActionService", p -> page(p, actionsFor(num(p, "userid", 0)), a -> {
			User u = USERS.get(a.userid);
			Post n = POSTS.get(a.newsid);
			return obj("userid", String.valueOf(a.userid), "nickname", nick(u), "facepicurl", face(u),
					"createtime", a.time, "action", a.action, "newstitle", n == null ? "" : n.title,
					"toid", String.valueOf(a.toid), "toname", nick(USERS.get(a.toid)),
					"newsid", n == null || a.action.equals("attention") ? null : String.valueOf(n.id));
		}));
		on("GetDGActionCountService", p -> {
			List<Action> list = actionsFor(num(p, "userid", 0));
			return obj("result", "1", "mymaxid", String.valueOf(list.isEmpty() ? 0 : list.get(0).id));
		});

		// private messages
		on("AddDGMessageService", p -> {
			User u = user(p, "userid"), to = user(p, "toid");
			if (u == null || to == null) {
				return fail("用户不存在");
			}
			if (empty(str(p, "message"))) {
				return fail("请输入内容");
			}
			Msg m = new Msg();
			m.from = u.id;
			m.to = to.id;
			m.text = str(p, "message");
			m.time = now();
			m.coordinate = str(p, "coordinate");
			m.location = str(p, "location");
			MESSAGES.add(0, m);
			String body = obj("type", "message", "userid", String.valueOf(u.id), "toid", String.valueOf(to.id),
					"title", nick(u) + ": " + m.text, "uptime", later()).toString();
			for (Map.Entry<String, Integer> device : DEVICES.entrySet()) {
				if (device.getValue() == to.id) {
					PushServer.send(xmppUser(device.getKey()), body);
				}
			}
			return ok();
		});
		on("GetDGMessageService", p -> {
			int userid = num(p, "userid", 0), toid = num(p, "toid", 0);
			List<Msg> list = new ArrayList<Msg>();
			for (Msg m : MESSAGES) {
				if (m.from == userid && m.to == toid || m.from == toid && m.to == userid) {
					list.add(m);
				}
			}
			JSONObject answer = page(p, list, m -> message(m, m.from, m.read || m.from == userid));
			for (Msg m : list) {
				m.read |= m.to == userid;
			}
			return answer.put("nickname", nick(USERS.get(toid)));
		});
		on("GetDGAllMessageService", p -> {
			int userid = num(p, "userid", 0);
			Map<Integer, JSONObject> talks = new LinkedHashMap<Integer, JSONObject>();
			for (Msg m : MESSAGES) {
				int other = m.from == userid ? m.to : m.to == userid ? m.from : 0;
				if (other != 0) {
					boolean unread = !m.read && m.to == userid;
					if (!talks.containsKey(other)) {
						talks.put(other, message(m, other, !unread).put("toid", String.valueOf(userid)));
					} else if (unread) {
						talks.get(other).put("isread", "0");
					}
				}
			}
			return page(p, new ArrayList<JSONObject>(talks.values()), t -> t);
		});

		// push
		on("GetDGPushServerinfoService", p -> obj("result", "1", "ip", "127.0.0.1", "port", xmppPort,
				"domain", PushServer.DOMAIN));
		on("AddDGAndroidtokenService", p -> {
			String token = str(p, "androidtoken");
			if (empty(token) || !token.matches("[A-Za-z0-9._-]+")) {
				return fail("设备标识无效");
			}
			PushServer.account(xmppUser(token), token);
			DEVICES.put(token, user(p, "userid") == null ? 0 : num(p, "userid", 0));
			return ok();
		});

		// other
		on("GetDGUpdateInfoService", p -> {
			Object update = data("update.json");
			return update instanceof JSONObject ? ((JSONObject) update).put("result", "1") : fail("没有版本信息");
		});
		on("AddReplyService", p -> {
			if (empty(str(p, "content"))) {
				return fail("请输入反馈内容");
			}
			FEEDBACK.add(new JSONObject(p.toString()).put("createtime", now()));
			return ok();
		});
		on("GetQARankService", p -> {
			List<User> users = new ArrayList<User>();
			for (User u : USERS.values()) {
				if (u.point > 0) {
					users.add(u);
				}
			}
			users.sort((a, b) -> b.point - a.point);
			return page(p, users, u -> obj("nickname", nick(u), "qasum", u.point));
		});
		on("GetWeatherListService", p -> {
			Object weather = data("weather.json");
			JSONObject city = weather instanceof JSONObject ? ((JSONObject) weather).optJSONObject(p.optString("city")) : null;
			return city == null ? fail("没有该城市的天气") : obj("result", "1", "weatherinfo", city);
		});
		on("GetPMDataService", p -> {
			Object pm = data("pm.json");
			JSONArray city = pm instanceof JSONObject ? ((JSONObject) pm).optJSONArray(p.optString("city")) : null;
			return city == null ? new JSONArray() : city;
		});
	}
}
