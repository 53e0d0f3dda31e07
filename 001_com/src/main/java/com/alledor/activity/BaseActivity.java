/*
 * Base screen that, in onCreate, gives subclasses a shared progress dialog, the DataCache instance
 * and a main-thread Handler. It closes that cache in onStop and offers back and title helpers for
 * layouts that call backAction and contain R.id.title.
 */
package com.alledor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import com.alledor.userclient.R;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import unnamed.DataCache;

public class BaseActivity extends FragmentActivity{
	public ProgressDialog progressDialog;
	public DataCache dataCache;
	public final String refreshType="TYPE_REFERSH";
	public final String loadMoreType="TYPE_GETMORE";
	public final String pageSize="20";
	public Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
		dataCache=DataCache.getInstance(this);
		handler=new Handler();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the instance returned by DataCache.getInstance, the same call subclasses use to
		// get their cache.
		DataCache cache = DataCache.getInstance(this);
		if (cache != null) {
			cache.close();
		}
	}

	public void backAction(View v) {
		finish();
	}

	public void setTitleText(String string) {
		((TextView) findViewById(R.id.title)).setText(string);
	}
}
