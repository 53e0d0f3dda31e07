/*
 * Adds a 5 px horizontal ProgressBar as a child of the WebView and drives it from its own
 * WebChromeClient, showing load progress and hiding the bar at 100. Because the bar lives inside
 * the scrolling WebView, onScrollChanged moves it to the scroll offset so it stays at the top of
 * the visible area.
 */
package com.alledor.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 功能描述：带水平加载进度条的WebView
 */
public class ProgressWebView extends WebView
{
	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet set)
	{
		super(context, set);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// AbsoluteLayout params place the bar at (0,0); onScrollChanged casts back to this type to
		// move it.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
		addView(progressBar);
		setWebChromeClient(new ProgressChromeClient());
	}

	public class ProgressChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			if (newProgress == 100)
			{
				progressBar.setVisibility(View.GONE);
			}
			else
			{
				if (progressBar.getVisibility() == View.GONE)
				{
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop)
	{
		AbsoluteLayout.LayoutParams absParams = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		absParams.x = left;
		absParams.y = top;
		progressBar.setLayoutParams(absParams);
		super.onScrollChanged(left, top, oldLeft, oldTop);
	}
}
