/*
 * Stand-in for the app's push server: an embedded Apache Vysper XMPP server, started by
 * StubServer on 127.0.0.1 with in-memory accounts. StubServer.java tells what the app sends
 * and receives (account naming, the message bodies).
 *
 * Vysper takes SASL only on a session that has gone through STARTTLS. This server listens on
 * 127.0.0.1 alone, so each session starts as if it had: no STARTTLS is offered, and Smack 3.2.1
 * with its default ConnectionConfiguration logs in with SASL PLAIN over the plain socket.
 */
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

class PushServer {

	static final String DOMAIN = "service.example";

	private static XMPPServer server;
	private static AccountManagement accounts;
	private static int port;

	/** Starts the XMPP server once and returns its port. */
	static synchronized int start() throws Exception {
		if (server != null) {
			return port;
		}
		MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
		// holds the messages of a device that is not connected until it logs in again
		registry.add(new MemoryOfflineStorageProvider());
		accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
		XMPPServer xmpp = new XMPPServer(DOMAIN);
		xmpp.setStorageProviderRegistry(registry);
		// Vysper builds its TLS context at start even when no session uses it: an empty key store does.
		KeyStore none = KeyStore.getInstance("JKS");
		none.load(null, null);
		ByteArrayOutputStream keys = new ByteArrayOutputStream();
		none.store(keys, "stub".toCharArray());
		xmpp.setTLSCertificateInfo(new ByteArrayInputStream(keys.toByteArray()), "stub");
		xmpp.addEndpoint(new LocalEndpoint());
		xmpp.start();
		server = xmpp;
		return port;
	}

	/** Creates the account user@DOMAIN unless it exists. */
	static synchronized void account(String user, String password) throws Exception {
		Entity jid = EntityImpl.parse(user + "@" + DOMAIN);
		if (!accounts.verifyAccountExists(jid)) {
			accounts.addUser(jid, password);
		}
	}

	/** Sends a message with this body to every resource of user@DOMAIN, or keeps it until it logs in. */
	static synchronized void send(String user, String body) {
		try {
			Entity to = EntityImpl.parse(user + "@" + DOMAIN);
			MessageStanza message = new MessageStanza(StanzaBuilder.createMessageStanza(
					EntityImpl.parse(DOMAIN), to, null, body).build());
			server.getServerRuntimeContext().getStanzaRelay().relay(to, message,
					IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Vysper's TCPEndpoint binds every interface on a fixed port; this one binds 127.0.0.1 on a free
	 * port, and starts each session past STARTTLS.
	 */
	private static class LocalEndpoint implements Endpoint {
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			acceptor = new NioSocketAcceptor();
			DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
			chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.setFilterChainBuilder(chain);
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				@Override
				public void sessionCreated(IoSession session) throws Exception {
					super.sessionCreated(session);
					((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
							.setState(SessionState.ENCRYPTED);
				}
			};
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
			port = acceptor.getLocalAddress().getPort();
		}

		public void stop() {
			acceptor.dispose();
		}
	}
}
