/*
 * Robolectric checks of the launch path. The splash screen loads the welcome page into its web
 * view, finishes within seven seconds of main-looper time and hands over to the four-tab main
 * screen. Backing out first starts nothing, and a connection with only Wi-Fi still reaches the
 * main screen.
 */
package com.alledor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppRun.start();
	}

	@Test
	public void splashCountsDownToTheMainScreenWithItsFourTabs() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The last loaded URL is read from the web view's Robolectric shadow, so no page is
		// rendered; only the requested host and path are checked.
		assertEquals("http://orchard-portal.example/Home/Welcome/index",
				shadowOf(((android.webkit.WebView) welcome.findViewById(R.id.webview))).getLastLoadedUrl());

		// Robolectric's paused main looper runs nothing until told to. Idling it for 7 s runs
		// every task posted with a delay inside that window, so the splash countdown must end
		// within 7 s for isFinishing to be true.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(welcome.isFinishing());
		MainPageViewerActivity main = AppRun.next(welcome, MainPageViewerActivity.class);

		// The first bottom tab reads 首页 and the pager holds four pages. The home and me pages are
		// embedded activities, looked up by those tags in the LocalActivityManager.
		assertEquals("首页", ((TextView) main.findViewById(R.id.item_button)).getText().toString());
		assertEquals(4, main.viewPager.getAdapter().getCount());
		assertTrue(main.getLocalActivityManager().getActivity("home") instanceof HomePageActivity);
		assertTrue(main.getLocalActivityManager().getActivity("me") instanceof MeActivity);
	}

	@Test
	public void splashLeftByBackOpensNoMainScreen() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.get().onBackPressed();
		// Pause, stop and destroy run right after back and before the looper is idled, so a
		// countdown still queued gets the full 7 s below. A null next-started intent shows that no
		// screen was opened.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void splashRunsOnAWifiOnlyDevice() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry next to a connected Wi-Fi entry imitates a device without mobile
		// data; the splash must still finish and start the main screen.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(welcome.isFinishing());
		AppRun.next(welcome, MainPageViewerActivity.class);
	}
}
