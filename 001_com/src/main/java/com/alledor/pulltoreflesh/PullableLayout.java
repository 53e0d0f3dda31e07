/*
 * Vertical LinearLayout that hides a header above and a footer below its content with negative
 * margins and reveals them by scrolling itself when the user pulls past the top or bottom of the
 * content. onInterceptTouchEvent decides when a vertical drag starts a pull; onTouchEvent then
 * scrolls by half the finger travel and, on release, either starts a refresh or load through the
 * RefreshItem and RefreshListener or scrolls back. The caller ends it with finishLoad, which
 * resets refreshState. The content must sit at child index 1 when a header is set, or at 0 when
 * none is set.
 */
package com.alledor.pulltoreflesh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能描述：可以加上顶部和底部的刷新控件
 */

public class PullableLayout extends LinearLayout
{
    public static String pageSize="10";
    public ArrayList<JSONObject> loadedItems;
    public ArrayList<JSONObject> dataList=new ArrayList<>();
    /**
     * 开始拖动时触屏点的y值
     */
    private int lastY;
    /**
     * 0：没有移动，1：向下移动，2：向上移动
     */
    public int pullDirection=0;
    /**
     * 刷新状态，0：初始化，1：开始顶部刷新,2：开始底部刷新
     */
    public int refreshState=0;
    /**
     * 顶部刷新控件项
     */
    public RefreshItem header;
    /**
     * 底部刷新控件项
     */
    public RefreshItem footer;
    /**
     * 刷新监听器
     */
    private RefreshListener refreshListener;
    /**
     * 按下坐标X
     */
    private float downX = 0;
    /**
     * 按下坐标Y
     */
    private float downY = 0;

    /**
     *刷新项接口，分别实现顶端刷新和底部加载两种情况
     */
    public interface RefreshItem
    {
        /**
         * Height in px, used as the item's layout height, as its negative margin and as the scroll
         * offset that holds it fully visible while refreshing.
         */
        int  getLayoutHeight();
        View getView();
        /**
         * Receives half the finger travel while dragging; it is not called for the snap-back
         * scrolls.
         */
        void onPull(int pullDistance);
        void onComplete(Object result);
        void onRefreshing();
        /**
         * Read on release to choose between starting a refresh and scrolling back.
         */
        boolean canRefresh();
    }
    /**
     *刷新监听器，由使用者实现两个函数
     */
    public interface RefreshListener
    {
        /**
         * Called once when a header refresh starts; the implementer must later call finishLoad to
         * hide the header and allow another refresh.
         */
        void onRefresh();
        /**
         * Called once when a footer load starts; finishLoad ends it the same way.
         */
        void onLoadMore();
    }
    /**
     * 类对象直接创建构造函数
     * @param context 用于构造View的上下文对象
     * @param attrs 布局文件所标注的全部属性集合
     */
    public PullableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical stacking puts the header above the content and the footer below it, which the
        // margins and scroll offsets rely on.
        this.setOrientation(VERTICAL);
    }
    /**
     * 类对象直接创建构造函数
     * @param context 用于构造View的上下文对象
     */
    public PullableLayout(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
    }

    /**
     * 设定刷新监听器
     * @param refreshListener 监听器
     */
    public void setRefreshListener(RefreshListener refreshListener)
    {
        this.refreshListener=refreshListener;
    }

    /**
     * 设定顶部刷新栏
     * @param refreshItem 刷新项对象
     */
    public void setHeader(RefreshItem refreshItem)
    {
        if(refreshItem!=null)
        {
        this.header=refreshItem;
        //设置 顶端刷新项的负上边距，使之刚好隐藏
        LayoutParams layoutParams= new LayoutParams(LayoutParams.MATCH_PARENT,header.getLayoutHeight());
        // Example: a 100 px header gets topMargin -100, so it sits just above the visible area
        // until scrollTo(0, -d) pulls it down.
        layoutParams.topMargin=-header.getLayoutHeight();
        // Inserting at index 0 shifts the content to index 1, which canPullDown and canPullUp
        // read.
        this.addView(header.getView(),0,layoutParams);
        }
    }

    /**
     * 设定底部加载栏
     * @param refreshItem 刷新项对象
     */
    public void setFooter(RefreshItem refreshItem)
    {
        if(refreshItem!=null)
        {
            this.footer=refreshItem;
            //设置 底部刷新项的负底部边距，使之刚好隐藏
            LayoutParams layoutParams= new LayoutParams(LayoutParams.MATCH_PARENT,footer.getLayoutHeight());
            layoutParams.bottomMargin=-footer.getLayoutHeight();
            // Appended after whatever children exist at the time of this call.
            this.addView(footer.getView(),getChildCount(),layoutParams);
        }
    }

    /**
     * 拦截触屏事件，判断是否由本控件自己处理
     * @param ev 此时的触屏事件点
     * @return True:该View里面处理，False:继续向下分发
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (header==null&&footer==null)
        {
            //没有刷新控件,不进行拦截,直接进行向内层传递
            return super.onInterceptTouchEvent(ev);
        }
        else
        {
            // Moves where |dx| > 2 * |dy|, and moves while a pull is active, go to the children.
            float touchX = ev.getX();
            float touchY = ev.getY();
            //竖直偏移要足够大，且正在拖动时不开始新的拖动
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                // 按下时记录当前坐标
                downX = touchX;
                downY = touchY;
            }
            else if (ev.getAction() == MotionEvent.ACTION_MOVE)
            {
                // 未进行下拉或上拉刷新时才进行下面的判断
                if (Math.abs(touchX - downX) > Math.abs(touchY - downY) * 2 || pullDirection > 0)
                {
                    // 竖直方向的滑动要大才算，否则交给父类处理
                    return super.onInterceptTouchEvent(ev);
                }
                // A 5 px slop: vertical movement between -5 and 5 is not intercepted. Example:
                // down at y=100, move to y=108 with x changing by 3 gives 3 <= 16 and 8 > 5, so a
                // pull-down starts if the content is at its top.
                if (touchY - downY > 5)
                {
                    // 下拉操作
                    if (canPullDown())
                    {
                        pullDirection = 1;
                        // Distance is measured from where interception happened, not from downY,
                        // so the slop does not show up as an initial jump.
                        lastY = (int) touchY;
                        // Returning true sends the rest of the gesture to this layout's
                        // onTouchEvent, and the child receives ACTION_CANCEL.
                        return true;
                    }
                }
                else if (touchY - downY < -5)
                {
                    // 上拉操作
                    if (canPullUp())
                    {
                        pullDirection = 2;
                        lastY = (int) touchY;
                        return true;
                    }
                }
            } else {
                // 抬起事件,不进行处理
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                }
            }
            return super.onInterceptTouchEvent(ev);
        }
    }
    /**
     * 判断滚动视图是否已经移动到最顶部
     * @return true 可以进行刷新
     */
    private boolean canPullDown() {
        // The content is read at index 1, which holds only when a header is present. That is
        // checked first. Views that are not lists, ScrollViews or WebViews always count as at
        // the top.
        if(header==null)
            return false;
        View view=getChildAt(1);
        if (view instanceof AbsListView)
        {
            //listview 和 gridview 可以这样获取到第一个item并判断
            AbsListView absListView = (AbsListView) view;
            // An empty list counts as being at the top.
            if (absListView.getChildCount() < 1)
            {
                return true;
            }
            View firstChildView = absListView.getChildAt(0);
            // The first item must be within 3 px of the padded top and the first adapter position
            // must be visible.
            return Math.abs(firstChildView.getTop()-absListView.getListPaddingTop())<3 && absListView.getFirstVisiblePosition() == 0;
        }
        else
        {
            if (view instanceof ScrollView)
            {
                return ((ScrollView) view).getScrollY() == 0;
            }
            else  if (view instanceof WebView)
            {
                WebView webView = (WebView) view;
                return webView.getScrollY() == 0;
            }
        }
        //不是滚动控件直接设为true
        return true;
    }
    /**
     * 判断滚动视图是否已经滚动到最底部
     * 有顶部刷新控件时，内容控件的下标为1
     * @return true 可以进行加载
     */
    private boolean canPullUp()
    {
        if(footer==null)
            return false;
        // Content that is not a list, ScrollView or WebView, and an empty list, count as already
        // at the bottom.
        boolean canPullUp=true;
        //判断是否有顶部刷新控件，有则内容控件下标为1
        View view=getChildAt(header==null?0:1);
        if (view instanceof AbsListView)
        {
            AbsListView absListView = (AbsListView) view;
            if (absListView.getChildCount() >= 1)
            {
                //拿到最后一个控件的 bottom
                View lastChildView=absListView.getChildAt((absListView.getChildCount()-1));
                int lastChildBottom =lastChildView.getBottom();
                int listBottom = absListView.getBottom()-absListView.getListPaddingBottom();
                // The last child's bottom must be at or above the padded list bottom, and the last
                // adapter item must be visible.
                return listBottom-lastChildBottom>-1&&absListView.getLastVisiblePosition()==absListView.getAdapter().getCount()-1;
            }
        }
        else if (view instanceof ScrollView)
        {
            ScrollView scrollView=(ScrollView)view;
            // At the bottom when scrollY has reached the child's height minus the ScrollView's own
            // height.
            canPullUp= scrollView.getScrollY() >= (scrollView.getChildAt(0).getHeight()-scrollView.getMeasuredHeight());
        }
        else if (view instanceof WebView)
        {
            WebView webView=(WebView)view;
            // getContentHeight is multiplied by getScale so it is in the same pixel units as
            // scrollY before the comparison.
            canPullUp= webView.getScrollY() >= (webView.getContentHeight()*webView.getScale()-webView.getMeasuredHeight());
        }
        return canPullUp;
    }

    /**
     * 处理触屏事件
     * @param event 触屏事件对象
     * @return True：表示处理完毕，事件不再继续传递；False：表示事件尚未处理完毕，需要继续向下传递
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // On release (or a cancelled gesture), a refresh starts only if the item reports ready and
        // none is running. Otherwise the item scrolls back out of sight.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            //控件抬起后执行恢复、刷新等操作
            if (pullDirection == 1)
            {
                //回顶端
                if(header.canRefresh()&&refreshState==0)
                {
                    // refreshState is set before calling out, so while a refresh runs, a later
                    // release fails the refreshState == 0 check and only scrolls back to 0.
                    refreshState=1;
                    header.onRefreshing();
                    // Scrolls exactly the header height so it stays fully shown during the
                    // refresh; isRest true skips onPull, leaving the state set by onRefreshing.
                    moveHeader(header.getLayoutHeight(),true);
                    //调用使用者的监听
                    if (refreshListener!=null)
                    {
                        refreshListener.onRefresh();
                    }
                }
                else
                {
                    //不满足刷新条件，收起
                    moveHeader(0,true);
                }
            }
            else if (pullDirection == 2)
            {
                //回底端
                if(footer.canRefresh()&&refreshState==0)
                {
                    refreshState=2;
                    footer.onRefreshing();
                    moveFooter(footer.getLayoutHeight(),true);
                    if (refreshListener!=null)
                    {
                        refreshListener.onLoadMore();
                    }
                }
                else
                {
                    moveFooter(0,true);
                }
            }
            // Cleared on every release so onInterceptTouchEvent can start a new pull.
            pullDirection = 0;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            //控件滑动后做相应控件的滑动显示操作
            int y = (int) event.getY();
            if (pullDirection == 1)
            {
                //向下移动
                int distance = (y - lastY) / 2;
                // Moving back past the start point does nothing, so the last scroll position stays
                // until release.
                if (distance > 0)
                {
                    moveHeader(distance,false);
                }
            }
            else if (pullDirection == 2)
            {
                //向上移动
                int distance = (lastY - y) / 2;
                if (distance > 0)
                {
                    moveFooter(distance,false);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     *移动顶部header，distance只会为正，符号由这个函数掌控
     * @param distance 移动距离（正值）
     * @param isRest true:回弹展示 false:跟随手指移动
     */
    private void moveHeader(int distance,boolean isRest)
    {
        if(header!=null&&!isRest)
        {
            header.onPull(distance);
        }
        // scrollTo takes an absolute position, and a negative y shifts the content down to reveal
        // the header above it.
        scrollTo(0,-distance);
    }

    /**
     * 移动底部footer，distance只会为正，符号由这个函数掌控
     * @param distance 移动距离（正值）
     * @param isRest true:回弹展示 false:跟随手指移动
     */
    private void moveFooter(int distance,boolean isRest)
    {
        if(footer!=null&&!isRest)
        {
            footer.onPull(distance);
        }
        // A positive y shifts the content up to reveal the footer below it.
        scrollTo(0,distance);
    }

    /**
     *刷新或加载结束后调用，收起刷新控件
     * @param data 传给对应刷新项的结果
     */
    public void finishLoad(Object data)
    {
        // Scrolls back first, then notifies whichever item was refreshing; refreshState 0 lets the
        // next release start a new refresh.
        scrollTo(0,0);
        if (refreshState==1)
        {
            //顶部刷新结束
            header.onComplete(data);
        }
        else if (refreshState==2)
        {
            //底部刷新结束
            footer.onComplete(data);
        }
        refreshState=0;
        postInvalidate();
    }
}
