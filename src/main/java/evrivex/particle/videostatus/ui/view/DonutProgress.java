package evrivex.particle.videostatus.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's donut-shaped download progress: the circleprogress library's DonutProgress under the
 * name the layouts and adapters use.
 */
public class DonutProgress extends com.github.lzyzsd.circleprogress.DonutProgress {

    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
