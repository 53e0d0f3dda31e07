package com.alledor.crash;

import android.app.Application;

import unnamed.CrashHandler;

public class CrashApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// The crash handler is installed after the framework's own start-up.
		CrashHandler.getInstance().init(this);

	}

}
