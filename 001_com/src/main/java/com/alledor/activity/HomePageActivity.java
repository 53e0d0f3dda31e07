/*
 * Hosts the home page as a web page loaded from the server URL returned by UpdateManager, with
 * JavaScript on and a bridge object exposed to page scripts as "jsObj". The WebViewClient records
 * each page's URL as it starts loading and keeps link navigation inside this WebView. Through the
 * bridge's changePage a page can open a native screen by class name, but only while the current
 * page's scheme, host and port match the server URL. Other bridge commands show a toast or call
 * back into page scripts.
 */
package com.alledor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alledor.helper.WebViewWithProgress;
import com.alledor.userclient.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToastUtil;
import unnamed.UpdateManager;

public class HomePageActivity extends BaseActivity{

	private WebView webView;
	private WebViewWithProgress webViewWithProgress;
	private LinearLayout refreshView;
	private String serverUrl;
	/**
	 * volatile because WebViewClient callbacks write it on the UI thread while bridge methods,
	 * which WebView calls on its own background thread, read it.
	 */
	private volatile String currentUrl;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		refreshView = (LinearLayout)findViewById(R.id.refleshView);
		refreshView.setVisibility(View.GONE);
		initWebView();
		serverUrl = UpdateManager.getInstance(getApplicationContext()).getServerUrl(this);
		ToastUtil.show(serverUrl);
		webView.loadUrl(serverUrl+"home.html");
	}
	@SuppressLint("JavascriptInterface")
	private void initWebView(){
		webViewWithProgress = (WebViewWithProgress) findViewById(R.id.webview);
		webView = webViewWithProgress.getWebView();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);  //支持js  
		settings.setDefaultTextEncodingName("utf-8");  //设置文本编码
		// Each @JavascriptInterface method on the returned object becomes callable from page
		// script as jsObj.methodName(...).
		webView.addJavascriptInterface(createJsInterface(), "jsObj"); 
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
              // Recorded as loading starts, so changePage checks the page that is actually
              // loading, not the previous one.
              currentUrl = url;
              super.onPageStarted(view, url, favicon);
          }

           @Override
           public void onPageFinished(WebView view, String url) {
              super.onPageFinished(view, url);
          }
           
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

           @Override
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	   // Loading the URL in this same view and returning true keeps navigation here
        	   // instead of handing it to another app.
        	   view.loadUrl(url);
              return true;
          }
      });
	}
	
	private boolean isServerPage(String url){
		if(url == null || serverUrl == null){
			return false;
		}
		Uri page = Uri.parse(url);
		Uri server = Uri.parse(serverUrl);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(server.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(server.getHost())
				&& page.getPort() == server.getPort();
	}
	
	private Object createJsInterface(){
		 return new Object() {  
			 @JavascriptInterface  
		     public String HtmlcallJava2(String param){  
		        return "Html call Java : " + param;  
		     }
			 @JavascriptInterface  
			 public String changePage(String param, String farm, String json){
				 JSONObject command = new JSONObject();
				 try {
					command = new JSONObject(param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 String type = command.optString("type");
				 String msg = command.optString("msg");
				 String path = command.optString("path");
				 String url = command.optString("url");
				 switch (type) {
				case "changePageWithUrl":
					 
					break;
				case "changePage":
					if(!isServerPage(currentUrl)){
						break;
					}
					Class<?> clz = null;
					try {
						// path must be a fully qualified class name; a name that cannot be found
						// is caught and nothing opens.
						clz = Class.forName(path);
						Intent intent = new Intent(HomePageActivity.this, clz);
						intent.putExtra("farm", farm);
						startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case "msg":
					ToastUtil.show(HomePageActivity.this, msg);
					break;
				}
				return "Html call Java";
			}
			 @JavascriptInterface  
		     public void JavacallHtml(){  
		        // Bridge methods run off the UI thread, so WebView calls and toasts are posted
		        // with runOnUiThread.
		        runOnUiThread(new Runnable() {  
		           @Override
		           public void run() {  
		              webView.loadUrl("javascript: showFromHtml()");  
		              Toast.makeText(HomePageActivity.this, "clickBtn", Toast.LENGTH_SHORT).show();  
		          }  
		      });  
		     }  
			 
		     @JavascriptInterface  
		     public void JavacallHtml2(){  
		        runOnUiThread(new Runnable() {  
		           @Override
		           public void run() {  
		              webView.loadUrl("javascript: showFromHtml2('demo-writer blog')");  
		              Toast.makeText(HomePageActivity.this, "clickBtn2", Toast.LENGTH_SHORT).show();  
		          }  
		      });  
		     }  
		}; 
	}
}
