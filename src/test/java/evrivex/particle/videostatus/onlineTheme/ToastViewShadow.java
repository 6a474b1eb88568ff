package evrivex.particle.videostatus.onlineTheme;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part: Android gives a text toast its default message view (targetSdk 29); Robolectric's
 * Toast shadow leaves it null. This gives the toast that view, as Android does.
 */
@Implements(Toast.class)
public class ToastViewShadow extends ShadowToast {
    @Implementation
    @Override
    protected View getView() {
        View view = super.getView();
        if (view == null) {
            TextView message = new TextView(RuntimeEnvironment.getApplication());
            message.setId(android.R.id.message);
            setView(message);
            view = message;
        }
        return view;
    }
}
