// Stand-in for com.flask.colorpicker.ColorPickerView (QuadFlask colorpicker, not served): a colour
// wheel of dots in `density` rings (hue by angle, saturation by ring), with a lightness and an
// alpha value. Touching a dot selects its colour: listeners hear each change while the finger
// moves, and the selection when it lifts.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> colorSelectedListeners = new ArrayList<>();

    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private float hue = 0f;
    private float saturation = 0f;
    private float lightness = 1f;
    private int alpha = 0xff;

    public ColorPickerView(Context context) {
        super(context);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        lightness = hsv[2];
        alpha = Color.alpha(color);
        invalidate();
    }

    public float getLightness() {
        return lightness;
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
        invalidate();
        notifyChanged();
    }

    public void setAlphaValue(int alpha) {
        this.alpha = alpha;
        notifyChanged();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(alpha, new float[]{hue, saturation, lightness});
    }

    public Integer[] getAllColors() {
        return new Integer[]{getSelectedColor()};
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    private float wheelRadius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.92f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = wheelRadius();
        float ringStep = radius / (density - 1);
        for (int ring = 0; ring < density; ring++) {
            float r = ring * ringStep;
            int dots = ring == 0 ? 1 : ring * 6;
            float s = ring / (float) (density - 1);
            // FLOWER dots grow toward the rim; CIRCLE dots are all the same size.
            float dotRadius = ringStep * (wheelType == WHEEL_TYPE.FLOWER ? 0.2f + 0.3f * s : 0.45f);
            for (int i = 0; i < dots; i++) {
                double angle = 2 * Math.PI * i / dots;
                float h = (float) Math.toDegrees(angle);
                dotPaint.setColor(Color.HSVToColor(new float[]{h, s, lightness}));
                canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy - (float) (r * Math.sin(angle)), dotRadius, dotPaint);
            }
        }
        double selAngle = Math.toRadians(hue);
        float selR = saturation * radius;
        markerPaint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (selR * Math.cos(selAngle)), cy - (float) (selR * Math.sin(selAngle)), ringStep * 0.5f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                selectDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                selectDotAt(event.getX(), event.getY());
                int color = getSelectedColor();
                for (OnColorSelectedListener listener : colorSelectedListeners) {
                    listener.onColorSelected(color);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Snaps the touch to the nearest dot: its ring gives the saturation, its angle the hue. */
    private void selectDotAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = getHeight() / 2f - y;
        float radius = wheelRadius();
        int ring = Math.round(Math.min(1f, (float) Math.hypot(dx, dy) / radius) * (density - 1));
        float newSaturation = ring / (float) (density - 1);
        float newHue = 0f;
        if (ring > 0) {
            int dots = ring * 6;
            double angle = Math.atan2(dy, dx);
            if (angle < 0) angle += 2 * Math.PI;
            newHue = (float) Math.toDegrees(2 * Math.PI * (Math.round(angle / (2 * Math.PI) * dots) % dots) / dots);
        }
        if (newHue != hue || newSaturation != saturation) {
            hue = newHue;
            saturation = newSaturation;
            invalidate();
            notifyChanged();
        }
    }

    private void notifyChanged() {
        int color = getSelectedColor();
        for (OnColorChangedListener listener : colorChangedListeners) {
            listener.onColorChanged(color);
        }
    }
}
