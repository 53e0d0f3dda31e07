/*
 * Installs the global crash handler when the application process starts.
 */
package com.alledor.crash;

import android.app.Application;

import unnamed.CrashHandler;

public class CrashApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler.getInstance().init(this);

	}

}
