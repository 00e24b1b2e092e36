/*
 * Checks the two start screens, each with a fresh AppHost: the guide pager, shown once for the
 * same version, and the splash. The splash stores the picture URL the server names and opens the
 * main tabs after a delay.
 */
package com.ixberix.cnwest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.dingge.ui.AppGuideActivity;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.dingge.ui.WelcomeActivity;
import com.ixberix.cnwest.tools.FileHelper;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.dingge.R;

/** The start: the first-run guide and the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/** Job 1: four guide pages, the button on the last opens the splash; the same version skips the guide. */
	@Test
	public void job01_guideOncePerVersion() throws Exception {
		AppHost host = new AppHost();
		AppGuideActivity guide = host.launch(AppGuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		// Four pages and four indicator dots must match.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) guide.findViewById(R.id.llIndicator)).getChildCount());
		// Nothing is started on the first run until the button is used.
		assertNull(host.nextStarted());
		pager.setCurrentItem(3, false);
		host.idle(0);
		// After the jump to the last page, the pager also holds neighbouring pages. Exactly one
		// visible goBtn is expected, checked by asserting none was found before.
		View goBtn = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.goBtn);
			if (button.getVisibility() == View.VISIBLE) {
				assertNull("only the last page has the button", goBtn);
				goBtn = button;
			}
		}
		goBtn.performClick();
		assertEquals(WelcomeActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// A second launch with the same version forwards to the splash at once and finishes the
		// guide.
		AppGuideActivity again = host.launch(AppGuideActivity.class);
		Intent intent = host.nextStarted();
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/** Job 2: the splash stores the picture URL the server names, then asks for the main tabs after 3 s. */
	@Test
	public void job02_splashStoresServerPictureThenOpensTabs() throws Exception {
		final AppHost host = new AppHost();
		final WelcomeActivity welcome = host.launch(WelcomeActivity.class);
		// Fetches the text the server names. The test expects it to be an http URL and waits until
		// the splash has stored it under SP_LOADURL.
		final String named = FileHelper.getText("http://service.example/dg/welcomepic_long/welcome.txt", "utf-8");
		assertTrue(named.startsWith("http://"));
		host.waitFor(() -> named.equals(UtilTools.getStringSharedPreferences(welcome, CommonStaticData.SP_LOADURL,
				CommonStaticData.SP_LOADURL, null)));
		// Nothing is started before the delay. idle(3000) advances the clock 3 s, after which the
		// main tabs are started.
		assertNull(host.nextStarted());
		host.idle(3000);
		assertEquals(MainTabActivity.class.getName(), host.nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
