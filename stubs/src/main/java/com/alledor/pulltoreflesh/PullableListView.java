// Stands in for the outside pull-to-refresh list of part 2's layouts: a ListView that tells the container
// whether it is at its top (Pullable) and, scrolled to its end, asks its OnLoadListener for more until finishLoading().
package com.alledor.pulltoreflesh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable, AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}

	private OnLoadListener onLoadListener;
	private boolean loading;

	public PullableListView(Context context) {
		this(context, null);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void finishLoading() {
		loading = false;
	}

	@Override
	public boolean canPullDown() {
		return getCount() == 0 || (getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop()));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !loading
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			onLoadListener.onLoad(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
