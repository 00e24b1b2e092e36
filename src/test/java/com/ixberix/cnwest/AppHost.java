package com.ixberix.cnwest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.dingge.ui.RegisterActivity;
import com.ixberix.dingge.R;

/**
 * The host's part, for the start and the tests: starts the server stand-in, launches the
 * activities the app asks for with their intents, runs the main looper until the app's background
 * work has come back, and saves pictures of screens.
 */
public class AppHost {
	private static int users;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	/** The user name of the user registered last; its password is "secret1". */
	String username;

	public AppHost() {
		StubServer.start();
		// what a new process has: the app's statics as they start, not as an earlier test left them
		BaseApplication.setLoginUserBean(null);
		ReflectionHelpers.setStaticField(MainTabActivity.class, "radioButtonId", -1);
		ReflectionHelpers.setStaticField(MainTabActivity.class, "isQuit", false);
	}

	/** Launches an activity with its intent, as the host does: create, start, resume. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(controller);
		idle(0);
		return controller.get();
	}

	public <T extends Activity> T launch(Class<T> cls) throws ClassNotFoundException {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app asked for, or null. */
	public Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Launches the activity the app asked for last; fails when it asked for none. */
	public <T extends Activity> T follow() throws ClassNotFoundException {
		Intent intent = nextStarted();
		if (intent == null) {
			throw new AssertionError("the app started no activity");
		}
		return launch(intent);
	}

	/** Runs the service the app asked to start last, as the system does: create, then its start command. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T serve() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) {
			throw new AssertionError("the app started no service");
		}
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
	}

	/** Runs the main looper for the given time of the app's clock, with what is due by then. */
	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, waiting for background work for up to 20 s. */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// the screen is not filled yet: try again until the time is up
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** Lets background work (HTTP, image loading) come back for the given wall-clock time. */
	public void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Saves a PNG of the activity's window under target/screens/. */
	public File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 470;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Registers a new user through RegisterActivity, which logs it in, as a person does. Returns its id. */
	public String register(String nickname) throws Exception {
		RegisterActivity reg = launch(RegisterActivity.class);
		username = "user" + System.nanoTime() % 100000000L + users++;
		type(reg, R.id.etUserName, username);
		type(reg, R.id.etPassword, "secret1");
		type(reg, R.id.etRepeat, "secret1");
		type(reg, R.id.etNickName, nickname);
		reg.findViewById(R.id.btnRegister).performClick();
		waitFor(reg::isFinishing);
		return BaseApplication.getLoginUserBean().getUserid().toString();
	}

	/** Runs the main looper one task at a time until the condition holds, so a step can come between two of the app's tasks. */
	public void stepUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Pulls a pull-to-refresh list or scroll view down from its top by touch, as a person does. */
	public void pull(View view) {
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) view;
		if (pull.getRefreshableView() instanceof ListView) {
			((ListView) pull.getRefreshableView()).setSelection(0);
		} else {
			pull.getRefreshableView().scrollTo(0, 0);
		}
		idle(100);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 410; y += 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 410, 0));
	}

	/** Scrolls a pull-to-refresh list to its end, its footers shown, where a fling comes to rest. */
	public void toEnd(View view) {
		PullToRefreshListView pull = (PullToRefreshListView) view;
		ListView list = pull.getRefreshableView();
		row(list, count(list));
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Drags a pull-to-refresh scroll view up to its bottom by touch and lifts the finger there. */
	public void liftAtBottom(View view) {
		ScrollView scroll = ((PullToRefreshScrollView) view).getRefreshableView();
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Checks the latest confirm dialog's message and taps its positive button. */
	static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of a list or grid, without a list's headers and footers. */
	static int count(AdapterView<?> list) {
		int extra = list instanceof ListView ? ((ListView) list).getHeaderViewsCount()
				+ ((ListView) list).getFooterViewsCount() : 0;
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - extra;
	}

	/** The row at position (after a list's headers), scrolled into view. */
	static View row(AdapterView<?> list, int position) {
		int at = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		list.setSelection(at);
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}
}
