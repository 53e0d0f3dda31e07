// Stand-in for the video SDK's set-up calls (VCamera-style): keeps the cache path and debug flag and
// creates the cache folder.
package unnamed;

import android.content.Context;

import java.io.File;

public class FileUtils {

	private static String cachePath;
	private static boolean debugMode;

	public static void setCachePath(String path) {
		cachePath = path;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void initialize(Context context) {
		new File(cachePath).mkdirs();
	}
}
