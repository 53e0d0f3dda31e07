package com.alledor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Collects the text of received push messages (extra "payload") in messageBuffer.
 */
public class PushDemoReceiver extends BroadcastReceiver {

	public static StringBuilder messageBuffer = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		String payload = intent.getStringExtra("payload");
		if (payload != null) {
			messageBuffer.append(payload).append("\n");
		}
	}
}
