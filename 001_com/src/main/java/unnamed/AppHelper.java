package unnamed;

import android.content.Context;

/**
 * Held by UILApplication; nothing reads it.
 */
public class AppHelper {

	public AppHelper(Context context) {
	}
}
