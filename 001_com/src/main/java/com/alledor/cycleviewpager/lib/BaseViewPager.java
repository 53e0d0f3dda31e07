package com.alledor.cycleviewpager.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.alledor.helper.MyViewPager;

/**
 * The banner's pager: MyViewPager with the flag the other way round.
 */
public class BaseViewPager extends MyViewPager {

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		setNoScroll(!scrollable);
	}
}
