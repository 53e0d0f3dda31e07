package com.alledor.cycleviewpager.lib;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alledor.userclient.R;

import java.util.ArrayList;
import java.util.List;


/**
 * 带 广告栏的ViewPager
 */
@SuppressLint("NewApi")
public class CycleViewPager extends Fragment implements
		ViewPager.OnPageChangeListener {
	private BaseViewPager viewPager;
	/** 广告提示点视图 */
	private ImageView[] indicators;
	/** 广告提示点父视图 */
	private LinearLayout indicatorLayout;
	/** 内容父视图 */
	private FrameLayout contentLayout;

	private List<ImageView> pageViews = new ArrayList<ImageView>();
	/** 循环滚动时间 */
	private int intervalMillis = 5 * 1000;

	private int currentPosition = 0;
	/** 是否正在被滑动 */
	private boolean scrolling = false;
	/** 是否需要无限滚动 */
	private boolean infinite = false;
	/** 如果正在自动滚动 则为true */
	private boolean running = false;
	/** 最后一次滚动的时间 */
	private long lastScrollTime = 0;

	/** 自动滚动消息 */
	private int msgScroll = 100;
	/** 重新启动自动滚动消息 */
	private int msgRestart = 101;

	private CycleViewPagerHandler cycleHandler;

	private BaseViewPager scrollPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_cycle_viewpager_contet, null);

		this.viewPager = (BaseViewPager) view.findViewById(R.id.viewPager);
		this.indicatorLayout = (LinearLayout) view
				.findViewById(R.id.layout_viewpager_indicator);

		this.contentLayout = (FrameLayout) view
				.findViewById(R.id.layout_viewager_content);
		// msgScroll advances one page and re-arms the timer; msgRestart only re-arms it.
		this.cycleHandler = new CycleViewPagerHandler(getActivity()) {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == msgScroll) {
					if (pageViews.size() != 0) {
						// 实际上现在已滚动的页数
						int count = pageViews.size() + 1;
						// While the user drags, no page is changed, but the timer is still
						// re-armed.
						if (!scrolling) {
							// 实际将要滚到的页数
							int next = (currentPosition + 1) % pageViews.size();
							viewPager.setCurrentItem(next, true);
							// 如果滚到最后一页 立即切换到 第二页
							if (next == count)
								viewPager.setCurrentItem(1, false);
						}
						lastScrollTime = System.currentTimeMillis();
						// Removing first keeps at most one pending task.
						cycleHandler.removeCallbacks(autoScrollTask);
						cycleHandler.postDelayed(autoScrollTask,
								intervalMillis);
					}
				} else if (msg.what == msgRestart) {
					if (pageViews.size() != 0) {
						cycleHandler.removeCallbacks(autoScrollTask);
						cycleHandler.postDelayed(autoScrollTask,
								intervalMillis);
					}
				}
			};
		};
		return view;
	}

	/** 自动滚动线程 */
	final Runnable autoScrollTask = new Runnable() {

		@Override
		public void run() {
			// Stops once the host activity is gone or closing.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (!running) {
				return;
			}
			// A scroll happens only if more than intervalMillis - 500 ms have passed since
			// the last one. Otherwise the timer is re-armed, so a manual swipe postpones
			// auto-scroll.
			if (System.currentTimeMillis() - lastScrollTime > intervalMillis - 500) {
				cycleHandler.sendEmptyMessage(msgScroll);
			} else {
				cycleHandler.sendEmptyMessage(msgRestart);
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int scrollState) {
		// On idle the pager snaps without animation to
		// currentPosition, which completes the edge jump. The settling state (2) only clears
		// `scrolling`.
		if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) { // viewPager在滚动
			scrolling = true;
			return;
		} else if (scrollState == ViewPager.SCROLL_STATE_IDLE) { // viewPager滚动结束
			if (scrollPager != null) {
				scrollPager.setScrollable(true);
			}
			lastScrollTime = System.currentTimeMillis();
			viewPager.setCurrentItem(currentPosition, false);
		}
		scrolling = false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// In infinite mode, page 0 maps to max-1 and page max maps to 1, and the dot index is
		// currentPosition-1.
		int max = pageViews.size() - 1;
		currentPosition = position;
		if (infinite) {
			// 当滚到第一页时，将page设为倒数第二页
			if (position == 0) {
				currentPosition = max - 1;
			}
			// 当滚到 最后一页时，将page设为第二页
			else if (position == max) {
				currentPosition = 1;
			}
			// 第二页时为第一个位置
			position = currentPosition - 1;
		}
		selectIndicator(position);
	}

	/***
	 * 选中 点点view
	 */
	private void selectIndicator(int position) {
		// Every dot is reset first; a position past the last dot leaves none highlighted.
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(R.drawable.icon_point);
		}
		if (indicators.length > position) {
			indicators[position].setBackgroundResource(R.drawable.icon_point_pre);
		}
	}

}
