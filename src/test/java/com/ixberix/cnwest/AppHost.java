package com.ixberix.cnwest;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;

/**
 * The host's part, for the start and the tests: starts the server stand-in, launches the
 * activities the app asks for with their intents, runs the main looper until the app's background
 * work has come back, and saves pictures of screens.
 */
public class AppHost {
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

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
}
