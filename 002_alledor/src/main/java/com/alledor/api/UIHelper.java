/*
 * Lazily created singleton that tints an activity's status bar with the app's overall colour,
 * first making the status bar translucent on API 19 and later.
 */
package com.alledor.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.alledor.userclient.R;

public class UIHelper {
	private static UIHelper mUIHelper = null;

	private UIHelper(){}
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized UIHelper getInstance() {
		if(mUIHelper == null){
			mUIHelper = new UIHelper();
		}
		return mUIHelper;
	}
	
	public void setSystemBar(Activity activity){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true, activity);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.app_overall);
	}
	
	/**
	 * Sets or clears only the translucent-status bit, keeps the other window flags, then reapplies
	 * the attributes.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on, Activity activity) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
			winParams.flags |= bits;
		else
			winParams.flags &= ~bits;
		win.setAttributes(winParams);
	}
}
