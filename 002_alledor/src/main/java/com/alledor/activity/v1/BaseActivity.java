/*
 * A shared base for screens. Its onCreate prepares a progress dialog, the DataCache instance and a
 * main-thread Handler, so subclasses must call super.onCreate before using them. settitle looks up
 * the view with id title, so it needs setContentView with a layout that has that view.
 */
package com.alledor.activity.v1;

import unnamed.DataCache;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alledor.userclient.R;


public class BaseActivity extends FragmentActivity {
	public ProgressDialog pd;
	public DataCache mCache;
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		mCache = DataCache.getInstance(this);
		handler = new Handler();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving by back clears every DataCache entry, so cached lists are fetched again afterwards.
		DataCache aCache = DataCache.getInstance(this);
		aCache.clear();
	}

	/**
	 * Unlike onBackPressed, finishing from here leaves the cache untouched.
	 */
	public void backAction(View view) {
		finish();
	}

	public void settitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
	}
}
