/*
 * Shows a full-screen overlay with a logo and a gradient-coloured tag inside the player's editor
 * source layout. show() must run first: it inflates the root, adds it to the container and looks
 * up the views. hide() and showOnPanelOpen() then only switch that same root's visibility, and it
 * is never removed.
 */
package evrivex.particle.videostatus.overlay2;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;

public class LogoBlinkOverlay {
    UnityPlayerChild player;
    RelativeLayout container, rootLayout;

    ImageView logoView;

    TextView madeTagView;

    public LogoBlinkOverlay(UnityPlayerChild player){
        this.player = player;
        this.container = player.getEditorSourceLayout();
    }

    /**
     * The gradient runs from the text's top-left corner to its measured width and text size; with
     * null positions the five colours sit evenly at 0, 0.25, 0.5, 0.75 and 1, so the repeated end
     * colours form solid bands and CLAMP extends them past the box.
     */
    private void applyGradientText() {
        TextPaint paint =
                madeTagView.getPaint();
        String text = madeTagView.getText().toString();
        float width = paint.measureText(text);

        Shader textShader = new LinearGradient(0, 0, width, madeTagView.getTextSize(),
                new int[]{
                        Color.parseColor("#ff9933"),
                        Color.parseColor("#ff9933"),
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#128807"),
                        Color.parseColor("#128807"),

                }, null, Shader.TileMode.CLAMP);
        madeTagView.getPaint().setShader(textShader);
    }
    public void show(){
        // Each call inflates and adds another root, so a second show() leaves two overlays with
        // only the newest tracked.
        rootLayout = (RelativeLayout) player.getLayoutInflater().inflate(R.layout.layout_blink_root, null);
        this.container.addView(rootLayout);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.setLayoutParams(lParams);

        logoView = (ImageView) rootLayout.findViewById(R.id.iv_app_logo);
        madeTagView = (TextView) rootLayout.findViewById(R.id.tv_made_tag);
        applyGradientText();
    }

    public void hide(){
        // The pending hide is never cancelled, so a showOnPanelOpen() within the two seconds is
        // undone when it fires.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rootLayout.setLayoutParams(lParams);
                rootLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    public void showOnPanelOpen(){
        // runOnUiThread lets this be called from any thread; post then queues the change behind
        // work already posted to the view.
        player.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("OPOP", "onOpenPanelCall() called");
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        rootLayout.setLayoutParams(lParams);
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }
}
