/*
 * Shows a bitmap fitted inside the view, then lets one finger drag it and two fingers pinch-zoom
 * it between the fitted scale and four times that. onTouchEvent only records gesture state (mode,
 * dx/dy, scale, scaleStep, the finger midpoint) and calls invalidate. onDraw then picks a drawing
 * method by mode. Each drawing method rebuilds the shared matrix from scratch and stores the
 * resulting translation and on-screen size in transX/transY and imageWidth/imageHeight, which the
 * next drag or zoom step starts from. viewWidth/viewHeight come from onLayout, and minScale is set
 * only by drawFitted, so both must be in place before zoom limits and edge clamps make sense.
 */
package com.alledor.help.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 功能描述：可以对图片进行拖拽缩放,并且可以移动的 自定义 ImageView
 */
public class ZoomImageView extends ImageView
{

    /**
     * 记录上次触屏的坐标
     */
    private float  lastX  = -1;
    /**
     * A value of -1 in both lastX and lastY means no previous point is held, so the next
     * one-finger move starts from itself with a zero step.
     */
    private float  lastY  = -1;
    /**
     * 用于对图片进行移动和缩放变换的矩阵
     */
    private Matrix matrix = new Matrix();
    /**
     * 待展示的Bitmap对象
     */
    private Bitmap bitmap;
    /**
     * Set in onLayout only when the layout changed; drawFitted and every edge clamp read these two
     * values.
     */
    private int    viewWidth;
    private int    viewHeight;
    /**
     * 记录图片在矩阵上的横向和纵向变换的距离
     */
    private float transX, transY;
    /**
     * Step of the latest one-finger move, zeroed per axis in onTouchEvent when it would break the
     * edge range, then added to transX/transY in drawDragged.
     */
    private float dx,dy;
    /**
     * Current on-screen size of the bitmap, its pixel size times scale, updated by drawFitted and
     * drawZoomed.
     */
    private float imageWidth, imageHeight;
    /**
     * 触点两两间最后一次的距离
     */
    private double       lastDistance;
    /**
     * 记录手指当前的模式.
     * 1：初始状态，2：放大，3：缩小，4：单指拖动
     */
    private int          mode     = 1;
    /**
     * Scale of the fitted layout; pinch zoom keeps scale within [minScale, 4 * minScale]. Example:
     * a 2000x1000 bitmap in a 1000x800 view fits at 0.5, so zoom tops out at 2.0.
     */
    private float        minScale;
    private float        scale;
    /**
     * Ratio of the latest finger distance to the previous one; drawZoomed uses it to move the old
     * translation about the midpoint.
     */
    private float        scaleStep;
    /**
     * 两只手指间的中点
     */
    private float        midX,midY;
    /**
     * 类对象直接创建构造函数
     *
     * @param context 用于构造View的上下文对象
     * @param attrs   布局文件所标注的全部属性集合
     */
    public ZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 设置ImageView要展示的Bitmap对象
     *
     * @param bitmap 设置要展示的图片
     */
    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        // Only the field is stored; the bitmap reaches the screen through the matrix in onDraw,
        // not through the ImageView's own drawable.
        this.bitmap = bitmap;
        //触发重绘,运行onDraw方法
        invalidate();
    }

    /**
     * 记录控件尺寸
     *
     * @param changed 变化参数
     * @param left    左边参数
     * @param top     头部参数
     * @param right   右边参数
     * @param bottom  底部参数
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        //判断进行参数初始化
        if (changed)
        {
            // Read only when changed is true, so a relayout without a size change keeps the
            // earlier values.
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    /**
     * 处理触屏事件
     *
     * @param event 触屏事件对象
     * @return 总是返回True，表示事件已处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The masked action separates a second finger's down/up from the first finger's, without
        // the pointer index bits.
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the moment the second finger lands sets the baseline distance; a third
                // finger does not reset it.
                if (event.getPointerCount() == 2)
                {
                    //当两根手指触动屏幕时，计算两触点间距离便于以后计算缩放的倍数
                    lastDistance = getPointerDistance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1)
                {
                    //一根手指触动屏幕的处理方法
                    float touchX = event.getX();
                    float touchY = event.getY();
                    // First move after a release: start from the current point so dx and dy are
                    // zero instead of jumping from a stale position.
                    if(lastX==-1&&lastY==-1)
                    {
                        lastX = touchX;
                        lastY = touchY;
                    }
                    // Mode 4 makes onDraw call drawDragged on the next frame.
                    mode = 4;
                    // transX must stay within [viewWidth - imageWidth, 0], or a gap opens at an
                    // edge. A step that would leave that range is dropped for that axis.
                    dx = touchX - lastX;
                    dy = touchY - lastY;
                    //移动后若图片边缘离开控件边缘，则不在该方向移动
                    if ((transX+dx) > 0)
                    {
                        // A centred axis, where the image is narrower than the view and transX =
                        // (viewWidth - imageWidth) / 2 > 0, never moves: a step that keeps transX
                        // + dx above 0 is caught here, and one that pushes it below 0 is caught by
                        // the next test.
                        dx = 0;
                    }
                    else if (viewWidth-(transX+dx)>imageWidth)
                    {
                        // Example: viewWidth 1000, imageWidth 1500, transX -400, dx -200 gives
                        // 1000 - (-600) = 1600 > 1500, so the right edge would come inside the
                        // view and dx becomes 0.
                        dx = 0;
                    }
                    if ((transY+dy) > 0)
                    {
                        dy = 0;
                    }
                    else if (viewHeight-(transY+dy)>imageHeight)
                    {
                        dy = 0;
                    }
                    invalidate();
                    lastX = touchX;
                    lastY = touchY;
                }
                else if (event.getPointerCount() == 2)
                {
                    //有两根手指触动屏幕的处理方法
                    computeMidpoint(event);
                    double nowDistance = getPointerDistance(event);
                    // A growing distance means zoom in (mode 2); an equal or shrinking one means
                    // zoom out (mode 3).
                    if (nowDistance > lastDistance)
                    {
                        mode = 2;
                    }
                    else
                    {
                        mode = 3;
                    }

                    // At a limit the move is ignored and lastDistance is kept, so after hitting
                    // the maximum, zoom-out only starts once the fingers are closer than they were
                    // when the limit was reached.
                    if ((mode == 2 && scale < minScale * 4) || (mode == 3 && scale > minScale))
                    {
                        // Example: fingers going from 200 to 300 px apart give scaleStep 1.5, so
                        // scale 0.5 becomes 0.75.
                        scaleStep = (float) (nowDistance / lastDistance);
                        scale *= scaleStep;
                        // Clamping changes scale only; scaleStep keeps the unclamped ratio that
                        // drawZoomed uses for the translation.
                        if (scale > minScale * 4)
                        {
                            scale = minScale * 4;
                        }
                        else if (scale < minScale)
                        {
                            scale = minScale;
                        }
                        invalidate();
                        // The baseline moves on every applied step, so scaleStep is the ratio
                        // between consecutive moves, not the ratio since the fingers landed.
                        lastDistance = nowDistance;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                lastX=-1;
                lastY=-1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count here still includes the lifting finger, so 2 means one finger
                // remains; the reset keeps the next one-finger move from jumping by the gap
                // between the two fingers.
                if (event.getPointerCount() == 2)
                {
                    //两根手指中有一根离开屏幕时，重置lastX,lastY为-1
                    lastX = -1;
                    lastY = -1;
                }
                break;
        }
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }

    /**
     * 根据当前的缩放或移动模式，对图片进行相应的缩放或移动
     *
     * @param canvas 图像变化要绘制在的画布对象(用于真正显示的)
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        //    1没动 2拉大 3缩小 4拖动
        switch (bitmap == null ? 1 : mode)
        {
            // mode stays 1 until the first touch move, so until then every draw recomputes the
            // fitted layout. Without a bitmap there is nothing to zoom or drag, so nothing is drawn.
            case 1:
                drawFitted(canvas);
                // fall through
            default:
                if (bitmap != null)
                {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
            // Zoom in and zoom out draw the same way; the direction only gated the scale change in
            // onTouchEvent.
            case 2:
            case 3:
                drawZoomed(canvas);
                break;
            case 4:
                drawDragged(canvas);
                break;
        }
    }

    /**
     * Applies scale first, then translation. An axis is centred when the image before this step
     * was narrower than the view. Otherwise the old translation is moved about the finger midpoint
     * and clamped so no gap opens at an edge.
     */
    private void drawZoomed(Canvas canvas)
    {
        matrix.reset();
        matrix.postScale(scale, scale);
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;

        float scaledTranslateX, scaledTranslateY;
        if (imageWidth < viewWidth)
        {
            //水平方向
            scaledTranslateX = (viewWidth - scaledWidth) / 2f;
        }
        else
        {
            // T' = T * s + m * (1 - s) keeps the content under the midpoint in place.
            scaledTranslateX = transX * scaleStep + midX * (1 - scaleStep);
            // Example: transX -100, midX 400, scaleStep 1.2 gives -120 + 400 * (-0.2) = -200.
            if (scaledTranslateX > 0)
            {
                scaledTranslateX = 0;
            }
            else if (viewWidth - scaledTranslateX > scaledWidth)
            {
                // Example: viewWidth 1000 and scaledWidth 1200 keep the translation at or above
                // -200, so the right edge never comes inside the view.
                scaledTranslateX = viewWidth - scaledWidth;
            }
        }
        if (imageHeight < viewHeight)
        {
            //垂直方向
            scaledTranslateY = (viewHeight - scaledHeight) / 2f;
        }
        else
        {
            scaledTranslateY = transY * scaleStep + midY * (1 - scaleStep);
            if (scaledTranslateY > 0)
            {
                scaledTranslateY = 0;
            }
            else if (viewHeight - scaledTranslateY > scaledHeight)
            {
                scaledTranslateY = viewHeight - scaledHeight;
            }
        }
        matrix.postTranslate(scaledTranslateX, scaledTranslateY);

        // Saved so the next drag clamp and the next zoom step work from this frame's position and
        // size.
        transX = scaledTranslateX;
        transY = scaledTranslateY;
        imageWidth = scaledWidth;
        imageHeight = scaledHeight;

        canvas.drawBitmap(bitmap, matrix, null);
    }


    /**
     * 处理拖动，分解为 【放大】+【移动】
     * @param canvas 传入后要进行移动的画布
     */
    private void drawDragged(Canvas canvas)
    {
        // Scale goes before translation so transX/transY stay in screen pixels, the same units
        // drawZoomed and drawFitted use.
        matrix.reset();
        float translateX = transX+dx;
        float translateY = transY+dy;
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX,translateY);
        // The moved position becomes the base that the next dx/dy is added to.
        transX=translateX;
        transY=translateY;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * 对图片进行移动和缩放变换矩阵的绘制
     *
     * @param canvas 需要进行绘制图像的画布对象
     */
    private void drawFitted(Canvas canvas)
    {
        //onLayout方法中已经对控件宽高进行了初始化
        if (bitmap != null)
        {
            // Fits the bitmap, sets scale and minScale, and records the fitted translation and
            // size that later drags and zooms start from.
            matrix.reset();
            int intrinsicWidth = bitmap.getWidth();
            int intrinsicHeight = bitmap.getHeight();

            // A bitmap that already fits is shown 1:1 and centred; minScale 1 then lets zoom reach
            // 4x.
            if (intrinsicWidth <= viewWidth && intrinsicHeight <= viewHeight)
            {
                float translateX = (viewWidth - bitmap.getWidth()) / 2f;
                float translateY = (viewHeight - bitmap.getHeight()) / 2f;
                matrix.postTranslate(translateX, translateY);
                transX = translateX;
                transY = translateY;
                scale = minScale = 1f;
                imageWidth = intrinsicWidth;
                imageHeight = intrinsicHeight;
            }
            else
            {
                // This local shadows the field, which is written through this.scale.
                float scale;
                float translateX;
                float translateY;
                // This compares how many pixels each side overflows, not ratios.
                if (intrinsicWidth - viewWidth > intrinsicHeight - viewHeight)
                {
                    //图片宽度超过控件宽度
                    scale = viewWidth / (intrinsicWidth * 1f);
                    // Example: a 1200x900 bitmap in a 1000x800 view overflows by 200 and 100, so
                    // this branch fits at 1000/1200 ≈ 0.833 and leaves (800 - 750) / 2 = 25 px
                    // above and below.
                    matrix.postScale(scale, scale);
                    translateX = 0f;
                    translateY = (viewHeight - intrinsicHeight * scale) / 2f;
                    matrix.postTranslate(translateX, translateY);
                    transY = translateY;
                    this.scale = minScale = scale;
                }
                else
                {
                    //图片高度超过控件高度
                    scale = viewHeight / (intrinsicHeight * 1f);
                    matrix.postScale(scale, scale);
                    translateX = (viewWidth - intrinsicWidth * scale) / 2f;
                    translateY = 0f;
                    matrix.postTranslate(translateX, translateY);
                    transX = translateX;
                    minScale = scale;
                    this.scale = minScale;
                }
                // Uses the field just set by either branch, so the recorded size matches the
                // fitted scale.
                imageWidth = intrinsicWidth * this.scale;
                imageHeight = intrinsicHeight * this.scale;
            }
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * 取得两只手指之间的距离
     *
     * @param event 触屏事件对象
     * @return 两指间距
     */
    private double getPointerDistance(MotionEvent event)
    {
        // Uses pointer indices 0 and 1, so only the first two fingers count; the result is their
        // straight-line distance.
        float deltaX = Math.abs(event.getX(0) - event.getX(1));
        float deltaY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Midpoint of pointers 0 and 1 in view coordinates, read by drawZoomed as the fixed point of
     * the zoom.
     */
    private void computeMidpoint(MotionEvent event)
    {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        midX = (x0 + x1) / 2;
        midY = (y0 + y1) / 2;
    }
}
