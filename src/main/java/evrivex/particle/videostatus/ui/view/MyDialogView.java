package evrivex.particle.videostatus.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The in-layout bottom player sheet (root of layout_audio_play_bottom). The screens add it to
 * their root and show it like a dialog: it takes every touch, and a tap outside the player (its
 * children) cancels it, which hides it and tells the DialogCancelListener.
 */
public class MyDialogView extends FrameLayout {

    public interface DialogCancelListener {
        void onCancel();
    }

    private DialogCancelListener cancelListener;

    public MyDialogView(Context context) {
        super(context);
    }

    public MyDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCancelListener(DialogCancelListener listener) {
        cancelListener = listener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void dismiss() {
        hide();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE
                        && event.getX() >= child.getLeft() && event.getX() < child.getRight()
                        && event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                    return true;
                }
            }
            hide();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
        return true;
    }
}
