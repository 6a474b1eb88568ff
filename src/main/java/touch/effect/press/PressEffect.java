package touch.effect.press;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press effect for clickable cards: the view shrinks a little while pressed and springs back on
 * release. attachTo(view).setOnClickListener(l) sets the click listener on the view.
 */
public class PressEffect {
    private static final float PRESSED_SCALE = 0.95f;
    private static final long DURATION = 100;
    private final View view;

    private PressEffect(View view) {
        this.view = view;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static PressEffect attachTo(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                }
                return false;
            }
        });
        return new PressEffect(view);
    }

    public PressEffect setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }
}
