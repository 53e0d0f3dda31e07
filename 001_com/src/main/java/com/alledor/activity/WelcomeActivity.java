/*
 * Splash screen that shows a welcome web page with a countdown, then opens MainPageViewerActivity.
 * The page load and the six-second timer start in onResume only when ToastUtil.checkNetwork
 * reports a connection, and onPause cancels the timer. Without a connection the screen stays put
 * until it is resumed again with a network. It also reads a list of photos returned with request
 * code 0.
 */
package com.alledor.activity;

import com.photoselector.model.PhotoModel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.util.List;

import unnamed.ToastUtil;

public class WelcomeActivity extends Activity {
	
	private WebView webView = null;
	private SplashCountDownTimer splashTimer;
	private TextView countDownText;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		handler = new Handler();
		// Counts down 6000 ms with one tick per 1000 ms, which drives the seconds label until
		// onFinish moves on.
		splashTimer = new SplashCountDownTimer(6000, 1000);
		countDownText = (TextView) findViewById(R.id.countDownTV);
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webView.setWebViewClient(new WebViewClient(){
            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
        	@Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (ToastUtil.checkNetwork(WelcomeActivity.this)) {
			webView.loadUrl("http://orchard-portal.example/Home/Welcome/index");
			// CountDownTimer.start begins again from the full six seconds, so each resume after a
			// pause restarts the countdown.
			splashTimer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here stops a paused splash from launching the main screen in the background.
		splashTimer.cancel();
	}
	
	class SplashCountDownTimer extends CountDownTimer {

		public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Intent intent = new Intent(WelcomeActivity.this, MainPageViewerActivity.class);
			startActivity(intent);
			// Finishing the splash means Back on the main screen does not return to it.
			WelcomeActivity.this.finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns 4999 ms into "4s"; any value under 1000 gives 0 and is
			// skipped, so "0s" never appears before onFinish.
			if (millisUntilFinished/1000 == 0) {
				return;
			}
			countDownText.setText((millisUntilFinished/1000) + "s");
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					@SuppressWarnings("unchecked")
					List<PhotoModel> photoList = (List<PhotoModel>) data.getExtras().getSerializable("photos");
					if (photoList != null && !photoList.isEmpty()) {
						StringBuffer sb = new StringBuffer();
						for (PhotoModel photoItem : photoList) {
							sb.append(photoItem.getOriginalPath() + "\r\n");
						}
					}
				}
			}
		}
	}
}
