/*
 * Starts the app at its welcome screen, lets the splash run out, then taps four bottom tabs of the
 * main screen in turn and prints each tab's page as an indented text tree. hasEmptyList decides
 * when a page has filled its lists, and print walks the view tree to write it out; nothing is
 * asserted.
 */
package com.alledor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app from its launcher under Robolectric, with the server stand-in
 * running, and prints what each tab of the main screen shows after the splash. Not part of the
 * test run (run it by name: mvn -q test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() {
		AppRun.start();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("== " + welcome.getClass().getSimpleName());
		print(welcome.getWindow().getDecorView(), "  ");
		// Seven seconds of looper time pass, enough for the welcome screen's delayed start of the
		// main screen, which next then brings up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		MainPageViewerActivity main = AppRun.next(welcome, MainPageViewerActivity.class);
		int[] tabs = { R.id.buttom_tv_1, R.id.buttom_tv_2, R.id.buttom_tv_3, R.id.buttom_tv_5 };
		// Tab ids and page ids are paired by position; a page id names a child activity of the
		// main screen.
		String[] pages = { "home", "farmlist", "treepoultry", "me" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Activity page = main.getLocalActivityManager().getActivity(pages[i]);
			// Waits until no shown list is empty; the result is ignored, so a page whose list
			// stays empty is printed after ten seconds.
			AppRun.waitFor(() -> false == hasEmptyList(page.getWindow().getDecorView()));
			System.out.println("== " + main.getClass().getSimpleName() + ", tab "
					+ ((TextView) main.findViewById(tabs[i])).getText() + ": "
					+ ((TextView) main.findViewById(R.id.item_button)).getText());
			print(page.getWindow().getDecorView(), "  ");
		}
	}

	private static boolean hasEmptyList(View view) {
		if (view instanceof AdapterView) {
			// Only a shown list counts, and one without an adapter counts as empty.
			return view.isShown() && (((AdapterView<?>) view).getAdapter() == null
					|| ((AdapterView<?>) view).getAdapter().getCount() == 0);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasEmptyList(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println(indent + "[page] " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "[row " + (i + 1) + "]");
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
	}
}
