// Stand-in for com.smarteist.autoimageslider.SliderView (smarteist Android Image Slider, not
// served): shows the adapter's current item; after startAutoCycle it moves to the next item every
// scroll-time seconds (right, left, or back and forth), sliding the new item in. The page
// indicator dots are drawn under the item when visible.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {

    private static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    private static final int AUTO_CYCLE_DIRECTION_LEFT = 1;
    private static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderViewAdapter adapter;
    private SliderAnimations transformAnimation = SliderAnimations.SIMPLETRANSFORMATION;
    private int autoCycleDirection = AUTO_CYCLE_DIRECTION_RIGHT;
    private int indicatorSelectedColor = 0xffffffff;
    private int indicatorUnselectedColor = 0x80ffffff;
    private boolean indicatorVisible = true;
    private int scrollTimeInSec = 2;
    private boolean autoCycling;
    private boolean cyclingForward = true;
    private int currentPosition;

    private final Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoCycling) return;
            slideToNext();
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public SliderView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        this.adapter = adapter;
        adapter.sliderView = this;
        currentPosition = 0;
        showCurrent();
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        transformAnimation = animation;
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        indicatorSelectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        indicatorUnselectedColor = color;
        invalidate();
    }

    public void setIndicatorVisibility(boolean visible) {
        indicatorVisible = visible;
        invalidate();
    }

    public void setScrollTimeInSec(int time) {
        scrollTimeInSec = time;
    }

    public void startAutoCycle() {
        handler.removeCallbacks(cycleRunnable);
        autoCycling = true;
        handler.postDelayed(cycleRunnable, scrollTimeInSec * 1000L);
    }

    void onDataSetChanged() {
        int count = adapter.getCount();
        if (currentPosition >= count) currentPosition = 0;
        showCurrent();
    }

    private void slideToNext() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) return;
        int step;
        if (autoCycleDirection == AUTO_CYCLE_DIRECTION_LEFT) {
            step = -1;
        } else if (autoCycleDirection == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH) {
            if (cyclingForward && currentPosition == count - 1) cyclingForward = false;
            else if (!cyclingForward && currentPosition == 0) cyclingForward = true;
            step = cyclingForward ? 1 : -1;
        } else {
            step = 1;
        }
        currentPosition = (currentPosition + step + count) % count;
        showCurrent();
        if (transformAnimation == SliderAnimations.SIMPLETRANSFORMATION && getChildCount() > 0) {
            getChildAt(0).setTranslationX(step * getWidth());
            getChildAt(0).animate().translationX(0).setDuration(400).start();
        }
    }

    @SuppressWarnings("unchecked")
    private void showCurrent() {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) return;
        SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, currentPosition);
        addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getCount();
        if (!indicatorVisible || count < 2) return;
        float dot = 4 * getResources().getDisplayMetrics().density;
        float startX = getWidth() / 2f - (count - 1) * dot * 1.5f;
        for (int i = 0; i < count; i++) {
            indicatorPaint.setColor(i == currentPosition ? indicatorSelectedColor : indicatorUnselectedColor);
            canvas.drawCircle(startX + i * dot * 3, getHeight() - dot * 3, dot, indicatorPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycling) startAutoCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycleRunnable);
        super.onDetachedFromWindow();
    }
}
