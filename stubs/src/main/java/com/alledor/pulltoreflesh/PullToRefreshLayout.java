// Stands in for the outside pull-to-refresh container that part 2's layouts and screens use: pulling its
// Pullable content down past a threshold calls OnRefreshListener.onRefresh, refreshFinish(int) closes the header.
package com.alledor.pulltoreflesh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a header whose top padding is half the drag, so a THRESHOLD of 60 needs a 120-pixel pull;
 * it takes over moves only when the first Pullable child is at its top (no such child counts as
 * top), and refreshFinish ignores its result code.
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int THRESHOLD = 60;
	private OnRefreshListener listener;
	private final TextView header;
	private float downY;
	private boolean refreshing;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends a refresh; result 0 is success. */
	public void refreshFinish(int result) {
		refreshing = false;
		header.setPadding(0, 0, 0, 0);
		header.setVisibility(GONE);
	}

	private boolean contentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Pullable) {
				return ((Pullable) child).canPullDown();
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return !refreshing && ev.getY() - downY > 10 && contentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float pulled = (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && pulled > 0) {
				header.setVisibility(VISIBLE);
				header.setPadding(0, (int) pulled, 0, 0);
				header.setText(pulled > THRESHOLD ? "释放立即刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!refreshing && pulled > THRESHOLD && listener != null) {
				refreshing = true;
				header.setPadding(0, 0, 0, 0);
				header.setText("正在刷新...");
				listener.onRefresh(this);
				return true;
			}
			// fall through: released too early, the header closes
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				refreshFinish(0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
