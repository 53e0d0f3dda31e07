/*
 * Holds a private tag and log level and exposes a static print entry point.
 */
package unnamed;

public class Logger {
	private static String TAG = "GYTJ-Android";
	private static int LOG_LEVEL = 5;

	public static void print(String s) {
	}
}
