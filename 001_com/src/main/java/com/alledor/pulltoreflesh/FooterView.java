/*
 * Footer item for PullableLayout's pull-up-to-load, a 50 dp row with an arrow, a spinner and a
 * hint text. PullableLayout calls onPull with the pull distance while dragging, canRefresh on
 * release, onRefreshing when loading starts and onComplete from finishLoad. Each of these goes
 * through setStatus, which sets visibility and text and then records the new state. The arrow
 * flips up when the pull first crosses triggerHeight and flips back when it drops below.
 */
package com.alledor.pulltoreflesh;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alledor.userclient.R;

/**
 * 功能描述：底部的加载刷新文件，没有时间显示
 */
public class FooterView extends RelativeLayout implements PullableLayout.RefreshItem
{
    /**
     * 箭头图片控件
     */
    private ImageView arrowImage;
    /**
     * 进度旋转控件
     */
    private ProgressBar progressBar;
    /**
     * 文本提示控件
     */
    private TextView tipText;
    /**
     * 向上翻转动画
     */
    private RotateAnimation flipUpAnimation;
    /**
     * 向下翻转动画
     */
    private RotateAnimation flipDownAnimation;
    /**
     * 当前状态 0:初始化，1：松开开始刷新,2：正在刷新，3：刷新完成
     */
    public int state=0;
    /**
     * 触发刷新的最小高度
     */
    public int triggerHeight=70;

    public FooterView(Context context)
    {
        super(context);
        inflate(context, R.layout.refresh_bottom_item,this);
        arrowImage= findViewById(R.id.head_arrowImageView);
        progressBar= findViewById(R.id.head_progressBar);
        tipText= findViewById(R.id.tips);

        // Both rotations pivot on the arrow's centre; fill-after holds the end angle until
        // setStatus calls clearAnimation.
        flipUpAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);
        // Replaces the default of 70 with the item height, so loading is armed only once the
        // footer has been pulled fully into view.
        triggerHeight = getLayoutHeight();
    }

    /**
     * 返回底部刷新项的高度(px)
     * @return 刷新控件的高度
     */
    @Override
    public int getLayoutHeight()
    {
        // Computed on every call; PullableLayout uses it for the height, the negative margin and
        // the held scroll offset.
        return  dipToPx(getContext(),50);
    }
    @Override
    public View getView()
    {
        return this;
    }
    /**
     * 拖动时调用此函数来设置刷新状态
     * @param pullDistance 拖动距离
     */
    @Override
    public void onPull(int pullDistance)
    {
        // Below the threshold, states 1 and 3 fall back to 0; at or above it, only 0 moves to 1.
        // State 2 is never changed here, and state 3 stays as it is above the threshold.
        if( pullDistance< triggerHeight)
        {
            if(state==1||state==3)
            {
                setStatus(0);
            }
        }
        else
        {
            if(state==0)
            {
                setStatus(1);
            }
        }
    }
    /**
     * 刷新完成时调用
     * @param result 刷新得到的结果
     */
    @Override
    public void onComplete(Object result)
    {
        setStatus(3);
    }
    /**
     * 刷新时调用
     */
    @Override
    public void onRefreshing()
    {
        setStatus(2);
    }
    /**
     * 是否能刷新
     * @return 是否能刷新
     */
    @Override
    public boolean canRefresh()
    {
        // Only the "release to load" state lets PullableLayout start loading on release.
        return state==1;
    }
    /**
     * Example: 50 dp at density 1.5 is 75 + 0.5 = 75.5, which truncates to 75 px.
     */
    public static int dipToPx(Context context, float dip)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // +0.5 rounds to the nearest pixel.
        return (int) ((dip * density) + 0.5f);
    }

    private void setStatus(int status)
    {
        switch (status)
        {
            case 0:
                arrowImage.clearAnimation();
                arrowImage.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipText.setText("上拉加载更多");
                // The arrow is turned back only when leaving state 1; coming from 3 it was hidden
                // and not rotated.
                if (state==1)
                {
                    arrowImage.startAnimation(flipDownAnimation);
                }
                break;
            case 1:
                arrowImage.clearAnimation();
                arrowImage.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                tipText.setText("松开手加载更多");
                if (state==0)
                {
                    // onPull calls setStatus(1) only from state 0, so the flip runs on every entry
                    // to this state.
                    arrowImage.startAnimation(flipUpAnimation);
                }
                break;
            case 2:
                arrowImage.clearAnimation();
                arrowImage.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                tipText.setText("正在加载");
                break;
            case 3:
                arrowImage.clearAnimation();
                arrowImage.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                tipText.setText("加载成功");
                break;
        }
        // The state is stored after the switch, so the cases above can test the previous state.
        state=status;
    }
}
