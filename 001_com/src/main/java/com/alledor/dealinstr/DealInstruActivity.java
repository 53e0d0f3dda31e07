/*
 * Shows a screen built entirely in code: a bar with a back button, a row of thumbnails, a remark
 * box and an upload button. The thumbnails come from Bimp.bmp, but the upload sends the file paths
 * in Bimp.drr, so both lists must describe the same photos. The upload runs on a worker thread,
 * and its result is handled back through handler. Only a reply whose status is "1" stores the
 * remark and closes the screen.
 */
package com.alledor.dealinstr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alledor.activity.BaseActivity;
import com.alledor.activity.InstructionDetailActivity;

import org.json.JSONObject;

import unnamed.ApiClient;

/**
 * Uploads the photos chosen in InstructionDetailActivity (Bimp) with a remark for instruction
 * "instrId". On success the remark becomes InstructionDetailActivity.markText.
 */
public class DealInstruActivity extends BaseActivity {

	private String instrId;
	private EditText remarkView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the intent has no "instrId" extra this is null, and the multipart upload then sends
		// it as an empty field.
		instrId = getIntent().getStringExtra("instrId");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(0xFFEEEEEE);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(back);
		TextView title = new TextView(this);
		title.setText("上传图片");
		title.setTextColor(Color.BLACK);
		title.setTextSize(18);
		title.setPadding(20, 20, 20, 20);
		bar.addView(title);
		root.addView(bar);

		// 缩略图
		HorizontalScrollView scroll = new HorizontalScrollView(this);
		LinearLayout thumbs = new LinearLayout(this);
		// Each bitmap gets a fixed 220×220 pixel cell, and CENTER_CROP fills the cell. The bitmaps
		// are shown as they are, without a copy or rescale, so an empty Bimp.bmp leaves the row
		// empty.
		for (Bitmap bitmap : Bimp.bmp) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(bitmap);
			image.setPadding(8, 8, 8, 8);
			thumbs.addView(image, new LinearLayout.LayoutParams(220, 220));
		}
		scroll.addView(thumbs);
		root.addView(scroll);

		// 备注
		remarkView = new EditText(this);
		remarkView.setHint("请输入备注");
		remarkView.setTextColor(Color.BLACK);
		remarkView.setMinLines(3);
		root.addView(remarkView);

		Button upload = new Button(this);
		upload.setText("上传");
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		root.addView(upload);
		setContentView(root);
	}

	private void upload() {
		// The remark is read here, before the thread starts, so the worker never touches the
		// EditText. The same final value is used both in the request and as markText.
		final String remark = remarkView.getText().toString();
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This blocks until the reply arrives or the connection times out. It returns null
				// on any network or parse failure.
				final JSONObject result = ApiClient.uploadInstructionPhotos(
						DealInstruActivity.this, instrId, Bimp.drr, remark);
				// Posting through handler keeps the dialog, the toast and finish() out of the
				// worker thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
						if (result == null) {
							Toast.makeText(DealInstruActivity.this, "上传失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						} else {
							// optString gives "" when the reply has no errorMsg, so a reply with a
							// status but no message shows an empty toast.
							Toast.makeText(DealInstruActivity.this, result.optString("errorMsg"),
									Toast.LENGTH_SHORT).show();
							if ("1".equals(result.optString("status"))) {
								InstructionDetailActivity.markText = remark;
								finish();
							}
						}
					}
				});
			}
		}).start();
	}
}
