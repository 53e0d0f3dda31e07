package com.alledor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alledor.userclient.R;

public class TestActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		 
	}
}
