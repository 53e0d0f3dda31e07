package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.Toast;

import com.alledor.api.Api;
import com.yixia.camera.demo.service.AssertService;

/**
 * Toasts and small app checks. The network check and the verify code hand on to Api.
 */
public class ToastUtil {

	// kept by init for the one-argument show
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void show(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(String msg) {
		if (context != null) {
			show(context, msg);
		}
	}

	public static boolean checkNetwork(Context ctx) {
		return Api.isNetAvailable(ctx);
	}

	public static int generateVerifyCode() {
		return Api.genSmsCode();
	}

	// mainland mobile number: 11 digits starting with 1
	public static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	public static String getAppVersion(Context ctx) throws NameNotFoundException {
		return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
	}

	// the app's own service
	public static void startService(Context ctx) {
		ctx.startService(new Intent(ctx, AssertService.class));
	}
}
