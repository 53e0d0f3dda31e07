// Stand-in for the push SDK's client: no push service here; it keeps what it is given.
package unnamed;

import android.content.Context;

public class PushClient {

	private static Context context;
	private static int loginType;
	private static String apiKey;
	private static int builderId;
	private static NotificationBuilder builder;

	public static void initialize(Context ctx, int type, String key) {
		context = ctx;
		loginType = type;
		apiKey = key;
	}

	public static void setNotificationBuilder(Context ctx, int id, NotificationBuilder nb) {
		builderId = id;
		builder = nb;
	}
}
