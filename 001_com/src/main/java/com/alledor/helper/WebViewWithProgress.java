/*
 * Wraps a WebView in a RelativeLayout with either a horizontal bar at the top or a full-size
 * circle overlay, chosen once before setup builds the children. The WebView's client keeps link
 * navigation inside this WebView. Its chrome client shows the indicator while progress is below
 * 100 and hides it at 100. Callers reach the WebView through getWebView.
 */
package com.alledor.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alledor.userclient.R;


/**
 * 加载WebView时候有个圆形或水平的进度条
 */
public class WebViewWithProgress extends RelativeLayout
{

	private Context     context;
	/**
	 * WebView展示本体
	 */
	private WebView     webView         = null;
	/**
	 * 水平进度条控件对象
	 */
	private ProgressBar progressBar     = null;
	/**
	 * 圆形进度条容器对象
	 */
	private RelativeLayout  circleContainer = null;
	/**
	 * 进度条样式（整数形式），水平或圆形
	 */
	private int         style           = ProgressStyle.Horizontal.ordinal();

	public enum ProgressStyle
	{
		Horizontal, Circle
	}

	public static int defaultBarHeight = 8;
	private int barHeight = defaultBarHeight;


	public WebViewWithProgress(Context context)
	{
		super(context);
		this.context = context;
		setup();
	}

	public WebViewWithProgress(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WebViewWithProgress);
		// The bar height default of 8 is in pixels, not dp.
		style = typedArray.getInt(R.styleable.WebViewWithProgress_progressStyle, ProgressStyle.Horizontal.ordinal());
		barHeight = typedArray.getDimensionPixelSize(R.styleable.WebViewWithProgress_barHeight, defaultBarHeight);
		typedArray.recycle();
		setup();


	}

	private void setup()
	{
		webView = new WebView(context);
		// The WebView is added first, so the indicator added after it draws on top.
		addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		if (style == ProgressStyle.Horizontal.ordinal())
		{
			progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.progress_horizontal, null);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			// barHeight is in pixels, from getDimensionPixelSize or the default of 8.
			addView(progressBar, LayoutParams.MATCH_PARENT, barHeight);
		}
		else
		{
			circleContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.progress_circle, null);
			addView(circleContainer,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				//在当前WebView中加载
				view.loadUrl(url);
				// Loading the URL here and returning true keeps navigation inside this WebView.
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				// Only the indicator chosen in setup exists, which is why each one is null-checked
				// before hiding.
				if (newProgress == 100)
				{
					//隐藏进度条
					if (progressBar != null)
					{
						progressBar.setVisibility(View.GONE);
					}
					if (circleContainer != null)
					{
						circleContainer.setVisibility(View.GONE);
					}
				}
				else
				{
					// The circle has no progress value; it is only shown or hidden.
					if (style == ProgressStyle.Horizontal.ordinal())
					{
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
					else
					{
						circleContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	public WebView getWebView()
	{
		return webView;
	}
}
