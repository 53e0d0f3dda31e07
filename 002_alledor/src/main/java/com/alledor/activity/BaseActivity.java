package com.alledor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alledor.userclient.R;

import org.afinal.simplecache.ACache;

/**
 * Shared base that creates a progress dialog, a cache and a main-thread handler before subclasses
 * set their layouts.
 */
public class BaseActivity extends FragmentActivity {
	public ProgressDialog pd;
	public ACache mCache;
	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		mCache = ACache.get(this);
		handler = new Handler();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving by back clears every ACache entry, so cached lists are fetched again afterwards.
		ACache aCache = ACache.get(this);
		aCache.clear();
	}

	public void backAction(View view) {
		finish();
	}

	public void settitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
	}
}
