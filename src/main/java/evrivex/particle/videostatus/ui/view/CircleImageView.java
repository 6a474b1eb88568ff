package evrivex.particle.videostatus.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round album art in the music rows: the hdodenhof CircleImageView under the name the adapters use.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
