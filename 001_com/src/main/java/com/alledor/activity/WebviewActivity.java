/*
 * Loads the address from the intent extra addr into a web view with a progress bar and JavaScript
 * on, titled by the extra title. The back key steps through the page history before closing the
 * screen. Any download request opens a fixed download page in an outside viewer.
 */
package com.alledor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Button;

import com.alledor.helper.WebViewWithProgress;
import com.alledor.userclient.R;


public class WebviewActivity extends BaseActivity implements
		DownloadListener {
	private Button titleButton;

	private WebViewWithProgress progressWebView;

	private WebView webView = null;
	private SharedPreferences preferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		titleButton = (Button) findViewById(R.id.title);
		titleButton.setText(getIntent().getStringExtra("title"));
		UILApplication.getInstance().addActivity(this);

		progressWebView = (WebViewWithProgress) findViewById(R.id.webview);

		webView = progressWebView.getWebView();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setDownloadListener(this);

		// 需要加载的网页
		String addr = getIntent().getStringExtra("addr");
		webView.loadUrl(addr);
	}

	@Override
	public void backAction(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity stays open while the page still has
		// history.
		if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// The requested url and its metadata are ignored, and every download opens the same
		// address.
		Uri uri = Uri.parse("https://app-download.example/client");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
}
