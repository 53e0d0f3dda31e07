package com.alledor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.alledor.userclient.R;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.LocalServer;

/**
 * Test helper: runs the server stand-in on the address of R.string.server_url, grants the
 * permissions the manifest asks for (install-time grants, as for the app's target SDK), and lets
 * the main looper run until what a screen loads in the background has arrived.
 */
public final class AppRun {

	private AppRun() {
	}

	public static void start() {
		Application app = RuntimeEnvironment.getApplication();
		LocalServer.ensureStarted(Uri.parse(app.getString(R.string.server_url)).getPort());
		// LocalActivityManager (the tab pages of the ActivityGroups) launches through a check of
		// SDK-sandbox activities that this host can't answer; no app of this kind runs in the sandbox.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	/** Runs the main looper until the condition holds; false after 10 s. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Lets the AsyncTasks that the screens started finish and deliver on this test's main looper,
	 * so that no result lands in the next test's set-up.
	 */
	public static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		assertTrue(waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()));
	}

	/** The next activity that {@code from} started, which must be {@code type}, brought up as Android does. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
