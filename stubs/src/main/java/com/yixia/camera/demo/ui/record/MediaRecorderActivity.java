// Stand-in for the yixia VCamera demo's video recorder (a camera device): it only says that
// recording is not available here; back closes it.
package com.yixia.camera.demo.ui.record;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class MediaRecorderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("视频录制不可用：此处没有摄像录制功能。");
		text.setTextColor(Color.BLACK);
		text.setBackgroundColor(Color.WHITE);
		text.setTextSize(18);
		text.setPadding(30, 30, 30, 30);
		setContentView(text);
	}
}
