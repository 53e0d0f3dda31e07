// Stand-in for the push SDK's entry point: no push service here; it keeps its context and state.
package unnamed;

import android.content.Context;

public class SdkManager {

	private static SdkManager instance;
	private final Context context;
	private boolean started;

	private SdkManager(Context context) {
		this.context = context;
	}

	public static synchronized SdkManager getInstance(Context context) {
		if (instance == null) {
			instance = new SdkManager(context.getApplicationContext());
		}
		return instance;
	}

	public void init() {
		started = true;
	}

	public void release() {
		started = false;
	}
}
