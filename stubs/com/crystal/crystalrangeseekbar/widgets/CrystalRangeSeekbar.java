// Stand-in for com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar (Crystal Range Seekbar,
// not served; setMaxGapRange and the touch-up listener come from the fork the app used, and the
// listener's names are the stand-in's own). A View holding a range [min, max] with two thumbs:
// the selected span stays between the gap and the max gap; values are whole numbers (Integer).
// Every change of the selection goes to OnRangeSeekbarChangeListener; lifting a thumb or a tap on
// the bar goes to OnTouchUpListener.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {

    /** Touch-up callbacks of the fork. */
    public interface OnTouchUpListener {
        /** A thumb was released; value is that thumb's value. */
        void onThumbTouchUp(Number value);

        /** The bar was tapped away from the thumbs; value is the value under the finger. */
        void onBarTouchUp(Number value);
    }

    private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float thumbRadius;

    private float minValue = 0, maxValue = 100;
    private float minStartValue = 0, maxStartValue = 100;
    private float gap = 0, maxGap = 0;
    private float cornerRadius = 0;
    private float selectedMin = 0, selectedMax = 100;
    private int pressedThumb = NO_THUMB;
    private OnRangeSeekbarChangeListener changeListener;
    private OnTouchUpListener touchUpListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    public CrystalRangeSeekbar setGap(float gap) {
        this.gap = gap;
        return this;
    }

    public CrystalRangeSeekbar setMaxGapRange(float maxGap) {
        this.maxGap = maxGap;
        return this;
    }

    public CrystalRangeSeekbar setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /** Takes the values set above: the selection starts at the start values, kept inside the range. */
    public void apply() {
        selectedMin = clamp(minStartValue, minValue, maxValue);
        selectedMax = clamp(maxStartValue, selectedMin, maxValue);
        if (maxGap > 0 && selectedMax - selectedMin > maxGap) selectedMax = selectedMin + maxGap;
        invalidate();
        notifyChanged();
    }

    public Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        notifyChanged();
    }

    public void setOnTouchUpListener(OnTouchUpListener listener) {
        touchUpListener = listener;
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    private float valueToX(float value) {
        float range = maxValue - minValue;
        return barLeft() + (range <= 0 ? 0 : (value - minValue) / range * barWidth());
    }

    private float xToValue(float x) {
        float width = barWidth();
        return minValue + (width <= 0 ? 0 : clamp((x - barLeft()) / width, 0, 1) * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float half = thumbRadius / 3;
        paint.setColor(Color.GRAY);
        rect.set(barLeft(), cy - half, barLeft() + barWidth(), cy + half);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(Color.BLACK);
        rect.set(valueToX(selectedMin), cy - half, valueToX(selectedMax), cy + half);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(pressedThumb == MIN_THUMB ? Color.DKGRAY : Color.BLACK);
        canvas.drawCircle(valueToX(selectedMin), cy, thumbRadius, paint);
        paint.setColor(pressedThumb == MAX_THUMB ? Color.DKGRAY : Color.BLACK);
        canvas.drawCircle(valueToX(selectedMax), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - valueToX(selectedMin));
                float toMax = Math.abs(x - valueToX(selectedMax));
                if (Math.min(toMin, toMax) <= thumbRadius * 2) {
                    pressedThumb = toMin < toMax || (toMin == toMax && x < valueToX(selectedMin)) ? MIN_THUMB : MAX_THUMB;
                } else {
                    pressedThumb = NO_THUMB;
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(xToValue(x));
                return true;
            case MotionEvent.ACTION_UP:
                int thumb = pressedThumb;
                pressedThumb = NO_THUMB;
                invalidate();
                if (touchUpListener != null) {
                    if (thumb == MIN_THUMB) touchUpListener.onThumbTouchUp(getSelectedMinValue());
                    else if (thumb == MAX_THUMB) touchUpListener.onThumbTouchUp(getSelectedMaxValue());
                    else touchUpListener.onBarTouchUp(Math.round(xToValue(x)));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NO_THUMB;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the pressed thumb, keeping the span between gap and max gap (when one is set). */
    private void moveThumb(float value) {
        if (pressedThumb == MIN_THUMB) {
            float lo = maxGap > 0 ? selectedMax - maxGap : minValue;
            selectedMin = clamp(value, Math.max(minValue, lo), selectedMax - gap);
        } else if (pressedThumb == MAX_THUMB) {
            float hi = maxGap > 0 ? selectedMin + maxGap : maxValue;
            selectedMax = clamp(value, selectedMin + gap, Math.min(maxValue, hi));
        } else {
            return;
        }
        invalidate();
        notifyChanged();
    }
}
