/*
 * Shows the R.layout.test screen with no further setup; TestActivity uses the same layout.
 */
package com.alledor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alledor.userclient.R;

public class TesttActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
	}

}
