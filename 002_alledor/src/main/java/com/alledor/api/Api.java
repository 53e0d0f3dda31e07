/*
 * Static Android helpers: a random six-digit code, a connectivity check that opens Wi-Fi settings
 * when offline, window tweaks, a lenient number formatter, a daily use counter, dp/px conversion
 * and a device-info string. The only shared state is the "useCount" SharedPreferences file, which
 * only isUseCountTwo reads and writes.
 */
package com.alledor.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Api {

	/**
	 * nextDouble() lies in [0,1), so the factor spans [1,10) and the result spans 100000 to
	 * 999999; e.g. 0.5 gives 5.5 * 100000 = 550000.
	 */
	public static int genSmsCode() {
		return (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);
	}

	public static boolean isNetAvailable(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		// A null NetworkInfo gives a null state, which never equals CONNECTED, so a device lacking
		// one network type counts as disconnected on it.
		if (wifi != State.CONNECTED && mobile != State.CONNECTED) {
			Toast.makeText(context, "请设置网络连接", Toast.LENGTH_SHORT).show();
			context.startActivity(new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS));
			return false;
		} else {
			return true;
		}
	}

	public static void hideTitle(Activity current) {
		current.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void hideStatusBar(Activity current) {
		current.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Truncates toward zero, e.g. "3.7" becomes "3" and "-2.9" becomes "-2"; text that does not
	 * parse, including null, is returned unchanged.
	 */
	public static String parseInt(String data) {
		try {
			int whole = (int) Float.parseFloat(data);
			data = String.valueOf(whole);
		} catch (Exception e) {
		}
		return data;
	}

	public static boolean isUseCountTwo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("useCount",
				Context.MODE_PRIVATE);
		int count = sp.getInt("count", 0);
		String day = sp.getString("day", "00");
		Editor editor;

		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);

		// Only the two-digit day of the month is compared, e.g. "05" on the 5th; the default "00"
		// never matches, so the first call ever takes the new-day branch.
		String today = dateString.split(" ")[0].split("-")[2];
		if (!today.equals(day)) {
			editor = sp.edit();
			editor.putString("day", dateString.split(" ")[0].split("-")[2]);
			editor.putInt("count", 1);
			editor.commit();
			return false;
		} else {
			// A new day counts its call as 1, the second same-day call writes 2, and from the
			// third call that day on true is returned without writing.
			if (count < 2) {
				if (count == 0) {
					editor = sp.edit();
					editor.putString("day", day);
					editor.putInt("count", 1);
					editor.commit();

				} else if (count == 1) {

					editor = sp.edit();
					editor.putString("day", day);
					editor.putInt("count", 2);
					editor.commit();
				}

				return false;
			}
		}
		return true;
	}

	/**
	 * At density 1.5, 10 dp gives 15.0 + 0.5 = 15.5, truncated to 15 px.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same half-up rounding in reverse, e.g. 15 px at density 1.5 gives 10 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getDeviceInfo(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		String imsi = telephonyManager.getSubscriberId();
		String model = Build.MODEL;
		String brand = Build.BRAND;
		String phoneNumber = telephonyManager.getLine1Number();
		// Fields are joined with empty separators, so each label follows the previous value
		// directly, and a null identifier appears as the text "null".
		return "手机IMEI号：" + imei + "" + "手机IESI号：" + imsi + "" + "手机型号："
				+ model + "" + "手机品牌：" + brand + "" + "手机号码" + phoneNumber;
	}

}
