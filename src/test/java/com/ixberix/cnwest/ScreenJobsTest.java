/*
 * Drives the app's remaining screens under Robolectric and checks what each one shows, stores and
 * starts. Each test gets a fresh AppHost, and setUp clears the static location fields in
 * CommonStaticData because they keep their values between tests in the same process. A shadow
 * Geocoder replaces the platform one for the whole class. giveFix sets both the last known GPS
 * location and the address that shadow returns, so a location test controls the fix and its
 * geocoding together. ask reads the service's JSON directly, so a test can compare what the app
 * sent with what the server stored.
 */
package com.ixberix.cnwest;

import static com.ixberix.cnwest.AppHost.count;
import static com.ixberix.cnwest.AppHost.row;
import static com.ixberix.cnwest.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import stub.server.StubServer;

import com.cnwest.xutils.HttpUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.common.PointUtil;
import com.ixberix.cnwest.dingge.ui.AboutActivity;
import com.ixberix.cnwest.dingge.ui.ArticleListActivity;
import com.ixberix.cnwest.dingge.ui.FeedBackActivity;
import com.ixberix.cnwest.dingge.ui.LocationActivity;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.dingge.ui.RankingActivity;
import com.ixberix.cnwest.dingge.ui.TakePhotoActivity;
import com.ixberix.cnwest.dingge.ui.WeatherActivity;
import com.ixberix.cnwest.dingge.ui.WebsiteActivity;
import com.ixberix.cnwest.tools.FileHelper;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;

/**
 * The remaining screens and the background work: the banner's web page, weather, the city picker
 * and PM2.5, feedback, about, the ranking, the start's location fix and the update check.
 * Statistics and the share SDK start up in every test's application start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenJobsTest.HostGeocoder.class)
public class ScreenJobsTest {
	/**
	 * Base address of the service. ask appends an endpoint with its query to it, for example
	 * "GetDGUpdateInfoService" or "GetDGCommentService?newsid=" plus an id.
	 */
	private static final String SERVICE = "https://service.example/CNWestService/";
	private AppHost host;
	private Application app;

	/** The device's geocoder as the host gives it: the address of every fix. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Static and shared by every lookup, so setUp resets it to null between tests. Null means
		 * the geocoder finds nothing for any fix.
		 */
		static Address address;

		/**
		 * Reporting true lets code that checks Geocoder.isPresent() go on to geocode instead of
		 * treating the device as having no geocoder.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * The coordinates and max are ignored. Every lookup gets the one configured address, or an
		 * empty list when none is set, which is how giveFix models a place the geocoder does not
		 * know.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return address == null ? new ArrayList<Address>() : Arrays.asList(address);
		}
	}

	@Before
	public void setUp() {
		// A new host per test, so launched activities and started intents from one test are not
		// seen by the next.
		host = new AppHost();
		app = RuntimeEnvironment.getApplication();
		// Without these resets, a city picked or a fix taken in one test would still be set in the
		// next. LOCATION_PM goes back to the text "暂无数据", which the PM2.5 wait in job45 later sees
		// replaced.
		CommonStaticData.LOCATION_PROVINCE = CommonStaticData.LOCATION_CITY = CommonStaticData.LOCATION_DISTRICT = "";
		CommonStaticData.LOCATION_COORDINATE = CommonStaticData.LOCATION_ADDRESS = null;
		CommonStaticData.LOCATION_PM = "暂无数据";
		HostGeocoder.address = null;
	}

	/** The host's fix; the city null for a place the geocoder does not know. */
	private void giveFix(double lat, double lng, String city, String district) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The fix becomes the GPS provider's last known location, which is what the app reads when
		// it asks for a location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, fix);
		// Cleared first, so a call with a null city also drops an address left by an earlier call.
		HostGeocoder.address = null;
		if (city != null) {
			HostGeocoder.address = new Address(Locale.CHINA);
			HostGeocoder.address.setAdminArea("陕西省");
			HostGeocoder.address.setLocality(city);
			HostGeocoder.address.setSubLocality(district);
			HostGeocoder.address.setAddressLine(0, "陕西省" + city + district);
		}
	}

	private static JSONObject ask(String endpoint) throws Exception {
		// Fetches the endpoint as UTF-8 text and parses the whole body as one JSON object. A body
		// that is not an object throws here.
		return new JSONObject(FileHelper.getText(SERVICE + endpoint, "utf-8"));
	}

	/** Job 42: the plaza banner's entry of type 3 opens its address in the in-app web page. */
	@Test
	public void job42_bannerOpensWebPage() throws Exception {
		// The banner data is read from the same stubs tree to find which pager position holds the
		// entry of type 3.
		JSONArray banner = new JSONArray(new String(Files.readAllBytes(new File("stubs/data/banner.json").toPath()),
				"UTF-8"));
		int index = 0;
		// Linear search for the first entry whose newsshowtype is the string "3". If no entry
		// matches, getJSONObject throws once index passes the end.
		while (!"3".equals(banner.getJSONObject(index).optString("newsshowtype"))) {
			index++;
		}
		final JSONObject entry = banner.getJSONObject(index);
		MainTabActivity main = host.launch(MainTabActivity.class);
		main.findViewById(R.id.rbTwo).performClick();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.vpToppic);
		// The banner arrives after launch, so the test waits for the pager's adapter before moving
		// it.
		host.waitFor(() -> pager.getAdapter() != null);
		// The jump has no smooth scroll, and idle(0) then runs the queued layout work so the page
		// views exist.
		pager.setCurrentItem(index, false);
		host.idle(0);
		// The pager also keeps neighbouring pages as children, so the page to click is picked by
		// its title text matching the entry, not by its child position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (entry.getString("newstitle").equals(((TextView) page.findViewById(R.id.tvTopnews)).getText().toString())) {
				page.findViewById(R.id.ivToppic).performClick();
			}
		}
		WebsiteActivity web = host.follow();
		assertEquals(entry.getString("newstitle"), ((TextView) web.findViewById(R.id.tvCenterTitle)).getText().toString());
		// The web view must have loaded the entry's bbsurl field, and the screen title must be its
		// newstitle.
		assertEquals(entry.getString("bbsurl"), shadowOf((WebView) web.findViewById(R.id.webViewShanxi)).getLastLoadedUrl());
		// an expired cached copy is fetched again
		assertEquals(WebSettings.LOAD_DEFAULT, ((WebView) web.findViewById(R.id.webViewShanxi)).getSettings().getCacheMode());
		// The back button finishes the web page.
		web.findViewById(R.id.btnLeft).performClick();
		assertTrue(web.isFinishing());
	}

	/** Job 44: today's panel and the five next days from the stand-in's weather for 西安市. */
	@Test
	public void job44_weatherTodayAndWeek() throws Exception {
		final WeatherActivity weather = host.launch(WeatherActivity.class);
		final ListView week = (ListView) weather.findViewById(R.id.lvWeatherWeek);
		// The week list gets its adapter once the weather data has arrived. The panel checks that
		// follow depend on this wait.
		host.waitFor(() -> week.getAdapter() != null);
		assertEquals("西安市", ((TextView) weather.findViewById(R.id.tvCenterTitle)).getText().toString());
		assertEquals("12℃~3℃", ((TextView) weather.findViewById(R.id.tvTodayTemperature)).getText().toString());
		assertEquals("晴", ((TextView) weather.findViewById(R.id.tvTodayDescription)).getText().toString());
		assertEquals("北风3-4级", ((TextView) weather.findViewById(R.id.tvTodayWindpower)).getText().toString());
		// getCreatedFromResId tells which drawable the icon background was built from, so the icon
		// is checked by resource and not by its pixels.
		assertEquals(R.drawable.weather_sunny,
				shadowOf(weather.findViewById(R.id.ivTodayPic).getBackground()).getCreatedFromResId());
		ListAdapter adapter = week.getAdapter();
		// Five days after today. Position 0 is the second day, so position 3 is the fifth day and
		// position 4 is the sixth.
		assertEquals(5, adapter.getCount());
		View day2 = adapter.getView(0, null, week);
		assertEquals("10℃~2℃", ((TextView) day2.findViewById(R.id.tvWeatherTemperature)).getText().toString());
		assertEquals(R.drawable.weather_cloudy,
				shadowOf(day2.findViewById(R.id.ivWeatherPic).getBackground()).getCreatedFromResId());
		View day5 = adapter.getView(3, null, week);
		// img_title9 "雨夹雪": snow wins over rain
		assertEquals(R.drawable.weather_snow,
				shadowOf(day5.findViewById(R.id.ivWeatherPic).getBackground()).getCreatedFromResId());
		// "冰雹" has no icon: the day shows without one
		View day6 = adapter.getView(4, null, week);
		assertEquals("冰雹", ((TextView) day6.findViewById(R.id.tvWeatherDescription)).getText().toString());
		assertNull(day6.findViewById(R.id.ivWeatherPic).getBackground());
		// The right-hand button opens the city picker. It passes "WeatherActivity" as ActivityFrom
		// and finishes the weather screen.
		weather.findViewById(R.id.btnRightFourText).performClick();
		Intent intent = host.nextStarted();
		assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("WeatherActivity", intent.getStringExtra("ActivityFrom"));
		assertTrue(weather.isFinishing());
	}

	/** Job 44 with the server out of reach: the loading dialog closes and the error shows. */
	@Test
	public void job44_weatherServerDown() throws Exception {
		// Setting https.proxyPort to 1 is how the test puts the server out of reach. The finally
		// restarts the stub server even when the wait fails, so later tests still have it.
		System.setProperty("https.proxyPort", "1");
		try {
			host.launch(WeatherActivity.class);
			host.waitFor(() -> "网络错误".equals(toast()));
		} finally {
			StubServer.start();
		}
		// The latest dialog is the loading one, and it must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Job 45: the city picker from the region data, PM2.5, and re-locating with the host's fix. */
	@Test
	public void job45_cityPickerPmAndRelocation() throws Exception {
		WeatherActivity weather = host.launch(WeatherActivity.class);
		weather.findViewById(R.id.btnRightFourText).performClick();
		LocationActivity location = host.follow();
		location.findViewById(R.id.btnSetCity).performClick();
		// The picker is an AlertDialog whose items are the region's cities, in the order the
		// assertion lists.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[西安市, 铜川市, 宝鸡市, 咸阳市, 渭南市, 延安市, 汉中市, 榆林市, 安康市, 商洛市]",
				Arrays.toString(shadowOf(picker).getItems()));
		// Item 0 is 西安市. Picking it sets the province, sets the address to province plus city,
		// stores the city in SharedPreferences and finishes the picker.
		shadowOf(picker).clickOnItem(0);
		assertEquals("陕西省", CommonStaticData.LOCATION_PROVINCE);
		assertEquals("陕西省西安市", CommonStaticData.LOCATION_ADDRESS);
		assertEquals("西安市", UtilTools.getStringSharedPreferences(app, CommonStaticData.SP_LOCATION,
				CommonStaticData.KEY_LOCATION_CITY, null));
		assertTrue(location.isFinishing());
		// PM2.5: the last hourly reading the stand-in has for 西安
		host.waitFor(() -> "85".equals(CommonStaticData.LOCATION_PM));

		// re-locating: a fix the geocoder does not know shows 未知, then a known one opens the weather
		WeatherActivity back = host.follow();
		back.findViewById(R.id.btnRightFourText).performClick();
		LocationActivity again = host.follow();
		// The relocation button shows the address chosen in the picker before any new fix.
		assertEquals("陕西省西安市", ((TextView) again.findViewById(R.id.btnReLocation)).getText().toString());
		// The geocoder has no address for this fix. The button shows 未知, and nothing is started.
		giveFix(10.5, 20.25, null, null);
		again.findViewById(R.id.btnReLocation).performClick();
		host.idle(0);
		assertEquals("未知", ((TextView) again.findViewById(R.id.btnReLocation)).getText().toString());
		assertNull(host.nextStarted());
		// A known fix. The coordinate is latitude and longitude as printed, joined by a comma:
		// 34.33 and 108.7 give "34.33,108.7".
		giveFix(34.33, 108.7, "咸阳市", "秦都区");
		again.findViewById(R.id.btnReLocation).performClick();
		host.idle(0);
		assertEquals("34.33,108.7", CommonStaticData.LOCATION_COORDINATE);
		assertEquals("咸阳市", CommonStaticData.LOCATION_CITY);
		assertEquals("秦都区", UtilTools.getStringSharedPreferences(app, CommonStaticData.SP_LOCATION,
				CommonStaticData.KEY_LOCATION_DISTRICT, null));
		// The progress bar is hidden once the lookup ends. The weather screen is then started, and
		// the picker finishes.
		assertEquals(View.GONE, again.findViewById(R.id.pbLocation).getVisibility());
		assertEquals(WeatherActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/** Job 46: empty feedback is refused on the screen; feedback with text is stored and closes it. */
	@Test
	public void job46_feedback() throws Exception {
		final FeedBackActivity feedback = host.launch(FeedBackActivity.class);
		assertEquals("用户反馈", ((TextView) feedback.findViewById(R.id.tvCenterTitle)).getText().toString());
		// Empty text is refused with a toast on the screen itself.
		feedback.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入您要反馈的内容", toast());
		((EditText) feedback.findViewById(R.id.etFeedback)).setText("照片加载太慢");
		((EditText) feedback.findViewById(R.id.etPhone)).setText("13800000000");
		// With text and a phone number, a "submitting" toast shows first. The screen finishes only
		// after the reply, so the test waits on isFinishing and then reads the final toast.
		feedback.findViewById(R.id.btnSubmit).performClick();
		host.waitFor(() -> feedback.isFinishing());
		assertTrue(ShadowToast.showedToast("反馈信息正在提交..."));
		assertEquals("反馈信息已提交", toast());
	}

	/** Job 47: the about text is the stand-in's file. */
	@Test
	public void job47_aboutText() throws Exception {
		// The expected text is trimmed because the displayed text is compared trimmed. The later
		// contains("\n") check makes sure its line breaks survive.
		final String text = new String(Files.readAllBytes(new File(
				"stubs/data/www/files.example/movieupload/about/about.txt").toPath()), "UTF-8").trim();
		final AboutActivity about = host.launch(AboutActivity.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tvCenterTitle)).getText().toString());
		host.waitFor(() -> text.equals(((TextView) about.findViewById(R.id.tvAbout)).getText().toString().trim()));
		assertTrue(((TextView) about.findViewById(R.id.tvAbout)).getText().toString().contains("\n"));
	}

	/** Job 48: the ranking lists users by their points, most first. */
	@Test
	public void job48_ranking() throws Exception {
		// Nicknames are made unique per run from nanoTime mod 1000000000, for example
		// "多123456789", so users registered earlier on the same server do not collide with these
		// two.
		String more = "多" + System.nanoTime() % 1000000000, fewer = "少" + System.nanoTime() % 1000000000;
		for (String[] user : new String[][] { { more, "3" }, { fewer, "1" } }) {
			host.register(user[0]);
			// Each addPoint here awards one point. Waiting until the logged-in user's point equals
			// i makes each award land before the next starts, so three loops read "1", "2", "3".
			for (int i = 1; i <= Integer.parseInt(user[1]); i++) {
				PointUtil.addPoint(app, new HttpUtils(), "留言");
				final String points = String.valueOf(i);
				host.waitFor(() -> points.equals(BaseApplication.getLoginUserBean().getPoint()));
			}
		}
		RankingActivity ranking = host.launch(RankingActivity.class);
		assertEquals("排行榜", ((TextView) ranking.findViewById(R.id.tvCenterTitle)).getText().toString());
		final ListView list = (ListView) ranking.findViewById(R.id.rankingListView);
		host.waitFor(() -> list.getAdapter() != null);
		// Zero means the user was not found. The final assertion requires both users to be listed
		// and the user with more points to be ranked above the other.
		int rankMore = 0, rankFewer = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String nick = ((TextView) row.findViewById(R.id.tvNickname)).getText().toString();
			// The rank is parsed from the row's text, and text that is not a number throws
			// NumberFormatException.
			int rank = Integer.parseInt(((TextView) row.findViewById(R.id.tvRankNum)).getText().toString());
			String sum = ((TextView) row.findViewById(R.id.tvRightAnswerNum)).getText().toString();
			if (nick.equals(more)) {
				rankMore = rank;
				assertEquals("3", sum);
			} else if (nick.equals(fewer)) {
				rankFewer = rank;
				assertEquals("1", sum);
			}
		}
		assertTrue(rankMore > 0 && rankMore < rankFewer);
	}

	/**
	 * Job 4a: the fix at app start fills the location and its SharedPreferences, once; posts and
	 * comments then carry the coordinate and the address.
	 */
	@Test
	public void job4a_startFixIsSentWithPostsAndComments() throws Exception {
		// The fix is given before idle(0), so the start's location request is answered from it
		// when the queued work runs.
		giveFix(34.25, 108.95, "西安市", "雁塔区");
		host.idle(0);
		assertEquals("34.25,108.95", CommonStaticData.LOCATION_COORDINATE);
		assertEquals("陕西省西安市雁塔区", CommonStaticData.LOCATION_ADDRESS);
		assertEquals("陕西省", UtilTools.getStringSharedPreferences(app, CommonStaticData.SP_LOCATION,
				CommonStaticData.KEY_LOCATION_PROVINCE, null));
		assertEquals("西安市", UtilTools.getStringSharedPreferences(app, CommonStaticData.SP_LOCATION,
				CommonStaticData.KEY_LOCATION_CITY, null));
		// the start takes one fix only
		giveFix(30.0, 100.0, "宝鸡市", "渭滨区");
		// A second request, with a different fix available, must leave the first coordinate
		// unchanged.
		BaseApplication.mLocationClient.requestLocation();
		host.idle(0);
		assertEquals("34.25,108.95", CommonStaticData.LOCATION_COORDINATE);

		String userid = host.register("定位者");
		final TakePhotoActivity take = host.launch(TakePhotoActivity.class);
		// A three-byte temporary file serves as the picture. Its path is handed back as the result
		// of the intent TakePhotoActivity started, under the "path" extra.
		File pic = File.createTempFile("post", ".jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(take).receiveResult(host.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("path", pic.getPath()));
		((EditText) take.findViewById(R.id.etBrokenContent)).setText("城墙");
		take.findViewById(R.id.btnSubmit).performClick();
		host.waitFor(() -> take.isFinishing());
		// The user's newest post is read straight from the service, so the check is on what was
		// stored and not on what the screen shows.
		JSONObject post = ask("GetDGNewslistService?otherid=" + userid).getJSONArray("list").getJSONObject(0);
		assertEquals("34.25,108.95", post.getString("coordinate"));
		assertEquals("陕西省西安市雁塔区", post.getString("location"));

		Intent intent = new Intent(app, ArticleListActivity.class);
		intent.putExtra(CommonData.INTENT_USER_ID, userid);
		intent.putExtra(CommonData.INTENT_USER_NEWSID, post.getString("id"));
		ArticleListActivity page = host.launch(intent);
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> count(list) == 1);
		row(list, 0).findViewById(R.id.rlComment).performClick();
		// The comment box is the latest popup window the click opened.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.etCommentContent)).setText("好地方");
		popup.findViewById(R.id.btnSend).performClick();
		final String comments = "GetDGCommentService?newsid=" + post.getString("id");
		// The comment is sent asynchronously, so the service is polled until it lists one. Its
		// list is an array of arrays, hence getJSONArray(0).getJSONObject(0).
		host.waitFor(() -> ask(comments).getJSONArray("list").length() == 1);
		JSONObject comment = ask(comments).getJSONArray("list").getJSONArray(0).getJSONObject(0);
		assertEquals("34.25,108.95", comment.getString("coordinate"));
		assertEquals("陕西省西安市雁塔区", comment.getString("location"));
	}

	/** Job 4f: the update check is silent for the installed version and offers a newer one. */
	@Test
	public void job4f_updateCheck() throws Exception {
		JSONObject record = ask("GetDGUpdateInfoService");
		// The installed version code is set equal to the server's. After a 1.5 s settle, no update
		// dialog may appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.setLongVersionCode(record.getInt("versioncode"));
		host.launch(MainTabActivity.class);
		host.settle(1500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// One version below the server's: the dialog's title carries versionname, and its positive
		// button starts ACTION_VIEW on the record's url.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.setLongVersionCode(record.getInt("versioncode") - 1);
		host.launch(MainTabActivity.class);
		host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 " + record.getString("versionname"), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle(0);
		Intent download = host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(record.getString("url"), download.getDataString());
	}
}
