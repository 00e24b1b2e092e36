/*
 * Robolectric tests that drive the account screens through an AppHost helper, starting each test
 * from a MainTabActivity launched in setUp. A test registers or logs in through the real forms,
 * then checks toasts, view visibility, the stored preferences and the user bean that
 * BaseApplication holds. Server replies arrive asynchronously, so results are awaited with
 * host.waitFor rather than read right after a click. The tests assume that the account
 * host.register creates accepts the password secret1, which job06 and job10 rely on when they log
 * in with it.
 */
package com.ixberix.cnwest;

import static com.ixberix.cnwest.AppHost.text;
import static com.ixberix.cnwest.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.dingge.ui.CameraActivity;
import com.ixberix.cnwest.dingge.ui.ForgetPasswordActivity;
import com.ixberix.cnwest.dingge.ui.LoginActivity;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.dingge.ui.ModifypwdActivity;
import com.ixberix.cnwest.dingge.ui.RegisterActivity;
import com.ixberix.cnwest.dingge.ui.TakePhotoActivity;
import com.ixberix.cnwest.dingge.ui.UserInfoActivity;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;

/** Accounts and the profile: leaving, login, platform login, registering, logout, the password, recovery, editing the profile and its counts. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Twenty-one characters is one past the 20-character limit named in the messages; with "abcd"
	 * appended it gives 25, one past the 24-character nickname limit.
	 */
	private static final String LONG = "abcdefghijklmnopqrstu"; // 21 characters
	private static final String NICK = "Nacct";
	/**
	 * Static and incremented on each call to picture, so file names stay distinct across all tests
	 * that run in the same JVM.
	 */
	private static int counter;
	private AppHost host;
	private MainTabActivity main;

	@Before
	public void setUp() throws Exception {
		// A new host for each test; tests that relaunch replace main, so helpers always read the
		// current activity.
		host = new AppHost();
		main = host.launch(MainTabActivity.class);
	}

	/** A view of what tab 4 holds now (the login form or my profile). */
	private View tab4(int id) {
		// The search is limited to Fragment4Container so that an id that also exists on other tabs
		// resolves to tab 4's copy; it returns null when tab 4's current content lacks the id,
		// which job09 relies on.
		return main.findViewById(R.id.Fragment4Container).findViewById(id);
	}

	private View hint(int tab) {
		return main.findViewById(tab).findViewById(R.id.rlLoginHint);
	}

	/**
	 * ids and texts pair by index, so texts needs at least as many entries as ids.
	 */
	private static void fill(View root, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) root.findViewById(ids[i])).setText(texts[i]);
		}
	}

	private void waitForToast(final String text) throws Exception {
		// Comparing as text.equals(toast()) keeps the check false rather than throwing while no
		// toast has been shown yet.
		host.waitFor(() -> text.equals(toast()));
	}

	private void waitForProfile(final String nick) throws Exception {
		host.waitFor(() -> nick.equals(text(main, R.id.tvUsername)));
	}

	private static final int[] REGISTER = { R.id.etUserName, R.id.etPassword, R.id.etRepeat, R.id.etNickName };

	private void login(View form, String name, String password) {
		fill(form, new int[] { R.id.etUserName, R.id.etPassword }, name, password);
		form.findViewById(R.id.btnLogin).performClick();
	}

	/** Tab 4's "+编辑资料" opens the editor (job 12's screen, which also holds jobs 9 and 10). */
	private UserInfoActivity openEditor() throws Exception {
		// Both the button label and a non-empty username must appear before the click, so the
		// profile has loaded and the click does not land on the login form.
		host.waitFor(() -> "+编辑资料".equals(text(main, R.id.btModify)) && text(main, R.id.tvUsername).length() > 0);
		tab4(R.id.btModify).performClick();
		return host.follow();
	}

	private void signOut(UserInfoActivity editor) {
		editor.findViewById(R.id.btnSignOut).performClick();
		// The sign-out asks for confirmation; the positive button confirms it, and idle lets the
		// queued main-thread work run before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle(0);
	}

	private static String picture() throws Exception {
		// Each call creates a new file in the app's cache directory and returns its absolute path,
		// which the camera results below pass as the "path" extra.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + counter++ + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// Fixed bytes decoded from Base64 are written as the picture; the tests never check what
		// the picture shows.
		out.write(Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		out.close();
		return file.getAbsolutePath();
	}

	/** Job 5: the first back press only warns; a second within 2 s leaves and clears the notifications. */
	@Test
	public void job05_backTwiceLeaves() throws Exception {
		// A notification is posted first so that the last assertion proves leaving cancels it.
		UtilTools.startNotify(main, R.drawable.ic_launcher, "t", "c", 1, new Intent(), false, false, true);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出", toast());
		assertFalse(main.isFinishing());
		// Waiting 3 s, past the 2 s window, turns the next press into a first press again, so it
		// warns again; resetting ShadowToast makes that second warning observable on its own.
		Thread.sleep(3000);
		ShadowToast.reset();
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出", toast());
		assertFalse(main.isFinishing());
		// This press follows the warning at once, inside the window, so the screen finishes.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	/** Job 6 on tab 4: the profile replaces the form, tabs 1-3 reload, and the login survives a restart (4b). */
	@Test
	public void job06_loginOnTabFourSurvivesRestart() throws Exception {
		host.register(NICK);
		String name = host.username;
		signOut(openEditor());
		// includeMainTab is visible on tab 4 but GONE in LoginActivity, which tells the embedded
		// form apart from the separate screen.
		assertEquals(View.VISIBLE, tab4(R.id.includeMainTab).getVisibility());
		// The root view of the login button is the whole window, so fill finds both form fields by
		// id.
		login(tab4(R.id.btnLogin).getRootView(), name, "secret1");
		waitForProfile(NICK);
		assertEquals(View.GONE, hint(R.id.fragement_first).getVisibility());
		assertEquals(View.GONE, hint(R.id.fragement_third).getVisibility());

		// The in-memory user is cleared and the application's onCreate runs again, so the login
		// seen after the relaunch must come back from storage.
		BaseApplication.setLoginUserBean(null);
		RuntimeEnvironment.getApplication().onCreate();
		main = host.launch(MainTabActivity.class);
		assertEquals(name, BaseApplication.getLoginUserBean().getUsername());
		waitForProfile(NICK);
	}

	/** Job 6 in LoginActivity: the field checks, the server's refusal, then it closes with RESULT_OK. */
	@Test
	public void job06_loginActivityChecksThenCloses() throws Exception {
		host.register(NICK);
		String name = host.username;
		final LoginActivity activity = host.launch(LoginActivity.class);
		View form = activity.getWindow().getDecorView();
		assertEquals(View.GONE, activity.findViewById(R.id.includeMainTab).getVisibility());
		// Each row holds a username, a password and the expected toast: empty, five characters,
		// then 21 characters, first for the name and then for the password.
		String[][] cases = { { "", "secret1", "用户名不能为空" }, { name, "", "密码不能为空" },
				{ "abcde", "secret1", "用户名至少需要6位" }, { name, "abcde", "密码至少需要6位" },
				{ LONG, "secret1", "用户名最多20位" }, { name, LONG, "密码最多20位" } };
		for (String[] c : cases) {
			login(form, c[0], c[1]);
			assertEquals(c[2], toast());
		}
		// A well-formed but wrong password reaches the server, whose refusal comes back later,
		// hence waitForToast; the screen stays open.
		login(form, name, "wrong12");
		waitForToast("用户名或密码错误");
		assertFalse(activity.isFinishing());
		login(form, name, "secret1");
		host.waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(name, BaseApplication.getLoginUserBean().getUsername());
	}

	/** Job 7: QQ from the login form makes the account; from the register screen the same one comes back. */
	@Test
	public void job07_platformLogin() throws Exception {
		// Switching to tab 4 and idling attaches the login form before its buttons are clicked.
		main.findViewById(R.id.rbFour).performClick();
		host.idle(0);
		tab4(R.id.WeixinLogin).performClick();
		// No WeChat client is installed in the test environment, so the click only shows this
		// toast.
		assertEquals("你需要安装微信客户端才能执行此操作！", toast());
		tab4(R.id.QQLogin).performClick();
		// The QQ login ends asynchronously; the account it creates gets a username starting with
		// qq_.
		host.waitFor(() -> UtilTools.isLogin());
		LoginUserBean first = BaseApplication.getLoginUserBean();
		assertTrue(first.getUsername().startsWith("qq_"));
		waitForProfile(first.getNickname());

		signOut(openEditor());
		// After signing out, the register screen's QQ button must log into the same account, shown
		// by the equal userid and the welcome-back toast.
		tab4(R.id.btnRegister).performClick();
		final RegisterActivity reg = host.follow();
		reg.findViewById(R.id.QQLogin).performClick();
		host.waitFor(() -> reg.isFinishing());
		assertEquals("欢迎回来，" + first.getNickname(), toast());
		assertEquals(first.getUserid(), BaseApplication.getLoginUserBean().getUserid());
		waitForProfile(first.getNickname());
	}

	/** Job 8: registering logs the user in, stores it and shows the profile on tab 4. */
	@Test
	public void job08_register() throws Exception {
		host.register(NICK);
		String name = host.username;
		assertEquals("注册成功", toast());
		assertEquals(name, BaseApplication.getLoginUserBean().getUsername());
		// The username is also written to the SP_USERINFO preferences under KEY_USERNAME, which
		// job06's restart reads back.
		assertEquals(name, main.getSharedPreferences(CommonData.SP_USERINFO, 0).getString(CommonData.KEY_USERNAME, null));
		waitForProfile(NICK);
		assertEquals(View.GONE, hint(R.id.fragement_second).getVisibility());
	}

	/** Job 8's checks, in order, and the server's refusal of a taken name. */
	@Test
	public void job08_registerChecks() throws Exception {
		host.register(NICK);
		String name = host.username;
		final RegisterActivity reg = host.launch(RegisterActivity.class);
		View form = reg.getWindow().getDecorView();
		// Rows are username, password, repeat, nickname and the expected toast; each row breaks
		// exactly one rule, so the toast names that rule alone.
		String[][] cases = { { "", "secret1", "secret1", "nick", "用户名不能为空" },
				{ "abcdef", "", "secret1", "nick", "密码不能为空" }, { "abcdef", "secret1", "", "nick", "确认密码不能为空" },
				{ "abcdef", "secret1", "secret1", "", "昵称不能为空" }, { "abcde", "secret1", "secret1", "nick", "用户名至少需要6位" },
				{ "abcdef", "abcde", "secret1", "nick", "密码至少需要6位" },
				{ "abcdef", "secret1", "abcde", "nick", "确认密码至少需要6位" },
				{ LONG, "secret1", "secret1", "nick", "用户名最多20位" }, { "abcdef", LONG, "secret1", "nick", "密码最多20位" },
				{ "abcdef", "secret1", LONG, "nick", "确认密码最多20位" },
				{ "abcdef", "secret1", "secret1", LONG + "abcd", "昵称最多24位" },
				{ "abcdef", "secret1", "secret2", "nick", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			fill(form, REGISTER, c[0], c[1], c[2], c[3]);
			reg.findViewById(R.id.btnRegister).performClick();
			assertEquals(c[4], toast());
		}
		// Every field is valid here, so only the server can refuse the name, because host.register
		// already took it.
		fill(form, REGISTER, name, "secret1", "secret1", "nick");
		reg.findViewById(R.id.btnRegister).performClick();
		waitForToast("用户名已存在");
		assertFalse(reg.isFinishing());
	}

	/** Job 9: signing out forgets the user, tab 4 shows the login form and tabs 1-3 show their login hints. */
	@Test
	public void job09_logout() throws Exception {
		host.register(NICK);
		UserInfoActivity editor = openEditor();
		signOut(editor);
		assertTrue(editor.isFinishing());
		assertFalse(UtilTools.isLogin());
		// Logging out empties the whole preference file, not just the username.
		assertTrue(main.getSharedPreferences(CommonData.SP_USERINFO, 0).getAll().isEmpty());
		assertNotNull(tab4(R.id.btnLogin));
		assertNull(tab4(R.id.btModify));
		for (int tab : new int[] { R.id.fragement_first, R.id.fragement_second, R.id.fragement_third }) {
			assertEquals(View.VISIBLE, hint(tab).getVisibility());
		}
	}

	/** Job 10: the checks and the old password are checked; the new password is the one that logs in after. */
	@Test
	public void job10_changePassword() throws Exception {
		host.register(NICK);
		String name = host.username;
		UserInfoActivity editor = openEditor();
		editor.findViewById(R.id.modifyPassword).performClick();
		final ModifypwdActivity pwd = host.follow();
		View form = pwd.getWindow().getDecorView();
		int[] ids = { R.id.etOldPsw, R.id.etPassword, R.id.etRepeat };
		// Rows are old password, new password, repeat and the expected toast; wrong12 passes the
		// length checks, so its row reaches the old-password comparison.
		String[][] cases = { { "secret1", "", "newpass1", "密码不能为空" }, { "secret1", "newpass1", "", "确认密码不能为空" },
				{ "abcde", "newpass1", "newpass1", "旧密码至少需要6位" }, { "secret1", "abcde", "newpass1", "密码至少需要6位" },
				{ "secret1", "newpass1", "abcde", "确认密码至少需要6位" }, { LONG, "newpass1", "newpass1", "旧密码最多20位" },
				{ "secret1", LONG, "newpass1", "密码最多20位" }, { "secret1", "newpass1", LONG, "确认密码最多20位" },
				{ "secret1", "newpass1", "newpass2", "两次输入的密码不一致" },
				{ "wrong12", "newpass1", "newpass1", "您输入的旧密码错误" },
				{ "secret1", "secret1", "secret1", "新密码不能和旧密码相同！" } };
		for (String[] c : cases) {
			fill(form, ids, c[0], c[1], c[2]);
			pwd.findViewById(R.id.btnSubMit).performClick();
			assertEquals(c[3], toast());
		}
		fill(form, ids, "secret1", "newpass1", "newpass1");
		pwd.findViewById(R.id.btnSubMit).performClick();
		host.waitFor(() -> pwd.isFinishing());
		assertEquals("密码修改成功", toast());
		// Clearing the bean and reloading it from preferences shows the new password was written
		// to storage.
		BaseApplication.setLoginUserBean(null);
		UtilTools.initLoginUserBeanFromSP(pwd);
		assertEquals("the new password is kept for the next start", "newpass1", BaseApplication.getLoginUserBean().getPassword());

		signOut(editor);
		View login = tab4(R.id.btnLogin).getRootView();
		// After the change the old password is refused and only the new one logs in.
		login(login, name, "secret1");
		waitForToast("用户名或密码错误");
		login(login, name, "newpass1");
		waitForProfile(NICK);
	}

	/** Job 11: each of the two steps of password recovery checks its input. */
	@Test
	public void job11_passwordRecoverySteps() throws Exception {
		ForgetPasswordActivity screen = host.launch(ForgetPasswordActivity.class);
		View next = screen.findViewById(R.id.btnNext);
		EditText user = (EditText) screen.findViewById(R.id.etUserName);
		EditText email = (EditText) screen.findViewById(R.id.etEmail);
		// A rejected username keeps the screen on step one with the email section hidden.
		String[][] steps = { { "", "用户名不能为空" }, { "abcde", "用户名至少需要6位" }, { LONG, "用户名最多20位" } };
		for (String[] s : steps) {
			user.setText(s[0]);
			next.performClick();
			assertEquals(s[1], toast());
			assertEquals(View.GONE, screen.findViewById(R.id.LlEmail).getVisibility());
		}
		// Six characters pass, which moves the screen to step two: the email section shows and the
		// username section hides.
		user.setText("abcdef");
		next.performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LlEmail).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.LlUserName).getVisibility());
		next.performClick();
		assertEquals("电子邮箱不能为空", toast());
		email.setText("abcdef");
		next.performClick();
		assertEquals("邮箱地址格式不正确", toast());
	}

	/** Job 12: the checks, the avatar upload with its notification, and the fields shown on tab 4 and in the editor. */
	@Test
	public void job12_editProfileAndAvatar() throws Exception {
		host.register(NICK);
		final UserInfoActivity editor = openEditor();
		View form = editor.getWindow().getDecorView();
		// Registering sets no real name, so the editor starts with it empty.
		assertEquals("", text(editor, R.id.etrealName));
		assertEquals(NICK, text(editor, R.id.etNickName));
		fill(form, new int[] { R.id.etEmail }, "not-an-email");
		editor.findViewById(R.id.btnChange).performClick();
		assertEquals("邮箱地址格式不正确", toast());
		// With a valid email the next check reached is the nickname length (21 + 4 = 25
		// characters).
		fill(form, new int[] { R.id.etEmail, R.id.etNickName }, "me@example.cn", LONG + "abcd");
		editor.findViewById(R.id.btnChange).performClick();
		assertEquals("昵称最多24位", toast());

		int[] ids = { R.id.etrealName, R.id.etNickName, R.id.etAddress, R.id.etDescriptions, R.id.etSchool,
				R.id.etHobby, R.id.etWechat };
		fill(form, ids, "Real Name", "New nick", "西安", "hello there", "school", "hobby", "wx");
		((RadioButton) editor.findViewById(R.id.rbFemale)).setChecked(true);
		// a birthday typed as text opens no picker; one picked in the picker is saved
		fill(form, new int[] { R.id.etBirthday }, "ab-cd-ef");
		// The birthday field reacts to an ACTION_UP; with text already typed no picker opens.
		editor.findViewById(R.id.etBirthday).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		fill(form, new int[] { R.id.etBirthday }, "");
		editor.findViewById(R.id.etBirthday).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// The latest dialog is the picker opened by the touch on the empty field.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument counts from 0, so 4 is May and the field later reads 1995-5-6.
		picker.updateDate(1995, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		editor.findViewById(R.id.toselectsex).performClick();
		Intent camera = host.nextStarted();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// A result with no Intent comes first, so the editor has to get past it before the result
		// that carries the picture's path.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", picture()));
		editor.findViewById(R.id.btnChange).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 4 exists while the avatar uploads and is gone once the editor has finished.
		assertNotNull(shadowOf(nm).getNotification(4));
		host.waitFor(() -> editor.isFinishing());
		assertNull(shadowOf(nm).getNotification(4));
		LoginUserBean user = BaseApplication.getLoginUserBean();
		assertTrue(user.getFacepicurl().startsWith("http://files.example/upload/"));
		// Checking rbFemale stores sex as 0.
		assertEquals(Integer.valueOf(0), user.getSex());
		// The editor's result is handed to main by hand so that tab 4 refreshes from it.
		shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		waitForProfile("New nick");
		assertEquals("西安", text(main, R.id.tvUserGPSAddress));
		assertEquals("hello there", text(main, R.id.tvUserSignature));
		assertEquals("school", text(main, R.id.tvUserSchool));
		assertEquals("wx", text(main, R.id.tvWXNickname));
		UserInfoActivity again = openEditor();
		assertEquals("Real Name", text(again, R.id.etrealName));
		assertEquals("hobby", text(again, R.id.etHobby));
		assertEquals("1995-5-6", text(again, R.id.etBirthday));
		assertTrue(((RadioButton) again.findViewById(R.id.rbFemale)).isChecked());
	}

	/** Job 30: my counts, and the works grid of 12 a page with "load more" for the 13th. */
	@Test
	public void job30_ownProfileCountsAndWorks() throws Exception {
		host.register(NICK);
		// Thirteen submissions are one more than a page of 12, so a second page exists.
		for (int i = 0; i < 13; i++) {
			main.findViewById(R.id.ivCenterBottom).performClick();
			final TakePhotoActivity take = host.follow();
			shadowOf(take).receiveResult(host.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("path", picture()));
			take.findViewById(R.id.btnSubmit).performClick();
			host.waitFor(() -> take.isFinishing());
		}
		// Relaunching makes tab 4 load the counts and the grid afresh.
		main = host.launch(MainTabActivity.class);
		main.findViewById(R.id.rbFour).performClick();
		host.waitFor(() -> "13".equals(text(main, R.id.number_works)));
		assertEquals("0", text(main, R.id.number_fans));
		assertEquals("0", text(main, R.id.number_attentions));
		assertEquals("0", text(main, R.id.number_userstrores));
		final GridView grid = (GridView) tab4(R.id.pull_refresh_grid);
		host.waitFor(() -> grid.getAdapter().getCount() == 12);
		View more = tab4(R.id.RlLoadClickMore);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		host.waitFor(() -> grid.getAdapter().getCount() == 13);
		assertEquals(View.GONE, more.getVisibility());
		// a finger lifted at the bottom while a pull's refresh is pending adds no page to it
		View loading = tab4(R.id.RlLoadingMore);
		// A pull starts a refresh; the finger is lifted at the bottom only once the loading row
		// shows, and after it settles the grid still holds just the refreshed first page of 12.
		host.pull(tab4(R.id.pullRefreshScrollview));
		host.stepUntil(() -> loading.getVisibility() == View.VISIBLE);
		host.liftAtBottom(tab4(R.id.pullRefreshScrollview));
		host.waitFor(() -> loading.getVisibility() != View.VISIBLE);
		host.settle(300);
		assertEquals(12, grid.getAdapter().getCount());
	}
}
