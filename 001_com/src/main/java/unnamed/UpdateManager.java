/*
 * Asks the server through ApiClient whether a version newer than the installed one exists, and
 * gives the server base address with a trailing slash. One instance is created on first request
 * and shared; register keeps an activity that unregister clears.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * 版本更新：向服务器询问是否有新版本，并给出首页的服务器地址。
 */
public class UpdateManager {

	private static UpdateManager instance;
	private Activity activity;

	public static synchronized UpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	public void register(Activity activity) {
		this.activity = activity;
	}

	public void unregister(Context context) {
		activity = null;
	}

	// 在后台线程调用
	public boolean hasNewVersion(Context context) {
		JSONObject result = ApiClient.checkUpdate(context,
				getVersionName(context));
		// True only if a reply came back and its hasNew field is the string "1"; a missing field
		// reads as empty and gives false.
		return result != null && "1".equals(result.optString("hasNew"));
	}

	// 以 "/" 结尾，首页为 getServerUrl()+"home.html"
	public String getServerUrl(Context context) {
		return ApiClient.baseUrl + "/";
	}

	public String getVersionName(Context context) {
		try {
			return ToastUtil.getAppVersion(context);
		} catch (Exception e) {
			return "";
		}
	}
}
