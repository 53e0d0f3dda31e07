// Stand-in for the analytics SDK: no analytics here; it keeps the settings it is given.
package unnamed;

import android.content.Context;

public class StatsAgent {

	private static Context context;
	private static String appKey;
	private static boolean withException;
	private static int sessionInterval;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void setAppKey(Context ctx, String key, boolean exceptions) {
		appKey = key;
		withException = exceptions;
	}

	public static void setSessionInterval(int seconds) {
		sessionInterval = seconds;
	}
}
