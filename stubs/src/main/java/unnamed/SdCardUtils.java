// Stand-in for the video SDK's device check: whether the device keeps its card at /sdcard-ext.
package unnamed;

import java.io.File;

public class SdCardUtils {

	public static boolean usesSdcardExt() {
		return new File("/sdcard-ext").exists();
	}
}
