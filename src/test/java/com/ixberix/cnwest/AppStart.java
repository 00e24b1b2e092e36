package com.ixberix.cnwest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixberix.dingge.R;

/**
 * The app's start: mvn -B test -Dtest=AppStart. It launches the launcher, then does the host's
 * part for each screen the app asks for, and the taps a person makes to move on, printing each
 * screen and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		Activity activity = host.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ixberix.dingge"));
		show(host, activity, "1-guide");
		// the guide: page to the last picture and tap its button
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		host.idle(0);
		show(host, activity, "2-guide-last");
		clickVisible(pager, R.id.goBtn);
		Intent intent;
		int n = 3;
		while ((intent = host.nextStarted()) != null) {
			try {
				activity = host.launch(intent);
			} catch (ClassNotFoundException e) {
				System.out.println("SCREEN asked for, not in the build: " + intent.getComponent().getClassName());
				return;
			}
			host.settle(1500);
			show(host, activity, (n++) + "-" + activity.getClass().getSimpleName());
			host.idle(3500);
		}
		// the main tabs
		for (int id : new int[] { R.id.rbTwo, R.id.rbThree, R.id.rbFour }) {
			activity.findViewById(id).performClick();
			host.settle(1500);
			show(host, activity, (n++) + "-tab-" + activity.getResources().getResourceEntryName(id));
		}
	}

	private static void show(AppHost host, Activity activity, String name) throws Exception {
		System.out.println("SCREEN " + activity.getClass().getName() + " -> " + host.screenshot(activity, name));
	}

	private static void clickVisible(View root, int id) {
		for (View v : root.getRootView().getTouchables()) {
			if (v.getId() == id && v.isShown()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no visible view " + id);
	}
}
