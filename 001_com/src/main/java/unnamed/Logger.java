package unnamed;

public class Logger {
	private static String TAG = "GYTJ-Android";
	private static int LOG_LEVEL = 5;

	/**
	 * The body is empty, so calls produce no output.
	 */
	public static void print(String s) {
	}
}
