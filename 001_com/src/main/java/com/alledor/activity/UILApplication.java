/*
 * Runs process-wide setup at startup and stores the signed-in user as JSON text in private
 * preferences. onCreate installs the crash handler first. It then configures the image loader,
 * picks a cache folder under the public DCIM directory, starts a background service and
 * initializes the map SDK last. getUserInfo, saveUser and clearUser share one preference file and
 * key.
 */
package com.alledor.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.yixia.camera.demo.service.AssertService;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppHelper;
import unnamed.CrashHandler;
import unnamed.FileUtils;
import unnamed.SdCardUtils;

public class UILApplication extends Application {

	public AppHelper helper;

	private List<Activity> activities = new LinkedList<Activity>();

	public String storagePath;
	private static UILApplication instance;
	private static UILApplication singleton;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {

		// 增加全局异常捕获
		CrashHandler.getInstance().init(this);

		// The crash handler is already installed here, so failures in the remaining startup steps
		// reach it.
		super.onCreate();
		instance = this;

		initImageLoader(getApplicationContext());

		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// With an external card mount and no DCIM folder, the path moves to the second mount:
		// /sdcard/DCIM becomes /sdcard-ext/DCIM/WeChatJuns/.
		if (SdCardUtils.usesSdcardExt()) {
			if (file.exists()) {
				FileUtils.setCachePath(file + "/WeChatJuns/");
			} else {
				String path = file.getPath().replace("/sdcard/",
						"/sdcard-ext/");
				FileUtils.setCachePath(path + "/WeChatJuns/");
			}
		} else {
			FileUtils.setCachePath(file + "/WeChatJuns/");
		}

		FileUtils.setDebugMode(true);
		FileUtils.initialize(getApplicationContext());
		startService(new Intent(this, AssertService.class));

		helper = new AppHelper(getApplicationContext());

		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
	}

	public JSONObject getUserInfo() {
		// With nothing stored, the empty default string fails to parse, so this returns null, as
		// it does for any malformed text.
		SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userJson = preferences.getString("user", "");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(userJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public void saveUser(String user) {
		SharedPreferences.Editor edit = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
		edit.putString("user", user);
		edit.commit();
	}

	public void clearUser() {
		SharedPreferences.Editor edit = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
		// A null value removes the key, so later getUserInfo calls return null.
		edit.putString("user", null);
		edit.commit();
	}

	public static void initImageLoader(Context appContext) {
		// Loader threads run at priority 3 (5 minus 2). LIFO order loads the newest request first,
		// disk files are named by an MD5 of the image URI, and memory keeps one size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				appContext).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();

		ImageLoader.getInstance().init(config);
	}

	public static Context getAppContext() {
		return instance;
	}

	public static synchronized UILApplication getInstance() {
		if (singleton == null) {
			singleton = new UILApplication();
		}
		return singleton;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
