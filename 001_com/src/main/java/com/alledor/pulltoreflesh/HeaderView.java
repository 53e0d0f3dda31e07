/*
 * Header item for PullableLayout's pull-down-to-refresh, a 50 dp block with an arrow, a spinner, a
 * hint text and a last-refresh time. PullableLayout calls onPull while dragging, canRefresh on
 * release, onRefreshing when the refresh starts and onComplete from finishLoad. All of these pass
 * through setStatus, which updates the views and then stores the new state. In state 3 the time
 * text is stamped with the current time through dateFormat.
 */
package com.alledor.pulltoreflesh;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alledor.userclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述：【顶部刷新提示版】实现PullableLayout的RefreshItem接口，可以展示下拉提示等
 */
public class HeaderView extends LinearLayout implements PullableLayout.RefreshItem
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
    private TextView hintText;
    /**
     * 刷新时间控件
     */
    private TextView timeText;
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
    /**
     * 刷新时间的格式
     */
    private SimpleDateFormat dateFormat;
    /**
     * 类对象直接创建的构造函数
     * @param context 构造View的上下文
     */
    public HeaderView(Context context)
    {
        super(context);
        inflate(context, R.layout.refresh_top_item,this);
        // These ids must exist in refresh_top_item, which inflate has just attached to this view.
        arrowImage=(ImageView)findViewById(R.id.head_arrowImageView);
        progressBar=(ProgressBar)findViewById(R.id.head_progressBar);
        hintText=(TextView) findViewById(R.id.refresh_hint);
        timeText=(TextView) findViewById(R.id.refresh_time);


        // Both rotations turn about the arrow's centre: up flips it 180 degrees in 250 ms, and
        // down returns it in 200 ms.
        flipUpAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        //动画结束后保持最终状态
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        //动画结束后保持最终状态
        flipDownAnimation.setFillAfter(true);
        // triggerHeight becomes the full header height, so a release arms a refresh only once the
        // header is completely visible.
        triggerHeight = getLayoutHeight();
        // The pattern carries a fixed text prefix before month, day and time; Locale.CHINA fixes
        // the formatting locale.
        dateFormat=new SimpleDateFormat("上次刷新 MM-dd HH:mm:ss", Locale.CHINA);
    }

    /**
     * 返回顶部刷新项的高度
     * @return 刷新控件的高度
     */
    @Override
    public int getLayoutHeight()
    {
        // Recomputed on each call from the current display density.
        return  dipToPx(getContext(),50);
    }

    @Override
    public View getView()
    {
        return this;
    }

    /**
     * 下拉时调用此函数来设置刷新状态
     * @param pullDistance 下拉距离
     */
    @Override
    public void onPull(int pullDistance)
    {
        // Pulls shorter than triggerHeight return states 1 and 3 to 0; at or beyond it only state
        // 0 advances to 1. State 2 is left alone in both cases.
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
        // Log tag is "HeadView"; only logging, no effect on state.
        Log.d("HeadView","完成……");
        setStatus(3);
    }
    /**
     * 刷新时调用
     */
    @Override
    public void onRefreshing()
    {
        Log.d("HeadView","刷新中……");
        setStatus(2);
    }

    /**
     * dp 转 px
     * @param context 上下文
     * @param dip 长度(dp)
     * @return 长度(px)
     */
    public static int dipToPx(Context context, float dip)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 50 dp at density 2 is 100 + 0.5, which truncates to 100 px.
        return (int) ((dip * density) + 0.5f);
    }

    /**
     * 根据不同状态进行提示文本的修改和展示
     * @param status 状态数代号
     */
    private void setStatus(int status)
    {
        // Each case first clears any running or held rotation, so visibility changes and the next
        // animation start from the unrotated arrow.
        switch (status)
        {
            case 0:
                arrowImage.clearAnimation();
                arrowImage.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                hintText.setText("下拉刷新");
                //从1→0时，需要进行箭头的恢复动画
                if (state==1)
                {
                    arrowImage.startAnimation(flipDownAnimation);
                }
                break;
            case 1:
                arrowImage.clearAnimation();
                arrowImage.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                hintText.setText("松开手刷新");
                //从0→1时，需要进行箭头的翻转动画
                if (state==0)
                {
                arrowImage.startAnimation(flipUpAnimation);
                }
                break;
            case 2:
                arrowImage.clearAnimation();
                arrowImage.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                hintText.setText("正在刷新");
                break;
            case 3:
                arrowImage.clearAnimation();
                arrowImage.setVisibility(GONE);
                progressBar.setVisibility(GONE);
                hintText.setText("刷新成功");
                // The timestamp is written only on completion, so the text keeps the last finished
                // refresh while a new pull is in progress.
                timeText.setText(dateFormat.format(new Date(System.currentTimeMillis())));
                break;
        }
        // Stored after the switch so the cases can compare against the previous state.
        state=status;
    }
    @Override
    public boolean canRefresh()
    {
        // True only in state 1, which PullableLayout checks on release before starting a refresh.
        return state==1;
    }
}
