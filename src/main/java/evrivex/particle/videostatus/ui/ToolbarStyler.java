package evrivex.particle.videostatus.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;

import evrivex.particle.videostatus.LogUtil;

/**
 * App font: overrideFont puts an asset font in place of one of Typeface's static default fonts,
 * and the toolbar styling gives the toolbar's title texts that font.
 */
public class ToolbarStyler {

    /**
     * Replaces the static Typeface field named staticTypefaceFieldName (e.g. "MONOSPACE") with
     * the font at assetPath.
     */
    public static void overrideFont(Context context, String staticTypefaceFieldName, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            LogUtil.logError("ToolbarStyler", "Can not set font " + assetPath + ": " + e);
        }
    }

    /**
     * Sets the app font (Typeface.MONOSPACE after overrideFont) on the toolbar's text views.
     */
    public static void styleToolbar(Toolbar toolbar, Activity activity) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.MONOSPACE);
            }
        }
    }

    public static void applyStyle(Toolbar toolbar, Activity activity) {
        styleToolbar(toolbar, activity);
    }

    public static void apply(Toolbar toolbar, Activity activity) {
        styleToolbar(toolbar, activity);
    }

    public static void style(Toolbar toolbar, Activity activity) {
        styleToolbar(toolbar, activity);
    }
}
