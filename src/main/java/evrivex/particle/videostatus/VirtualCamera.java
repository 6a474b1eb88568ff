/*
 * Abstract activity that embeds a UnityPlayer view in an XML layout and moves it between three
 * container layouts when buttons are tapped. onCreate initializes the player from its stored
 * gles_mode setting, places its view in rl_port_main, then finds and wires the buttons. Each tap
 * detaches the player from its current container, hides that container, and shows and fills the
 * chosen one. The remaining overrides pass lifecycle, input, memory and focus events on to the
 * player.
 */
package evrivex.particle.videostatus;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import evrivex.particle.videostatus.support.AdSettingsActivity;

public abstract class VirtualCamera extends AdSettingsActivity {

    public UnityPlayer unityPlayer;

    RelativeLayout editorSourceLayout;
    private RelativeLayout containerLayout;

    Button btnNineGem, btnOneGem, btnFourGem;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to Unity; all others follow normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        unityPlayer = new UnityPlayer(this);

        // gles_mode is read from the player's own settings, with 1 as the fallback, and passed to
        // init before the view is placed.
        int glesMode = unityPlayer.getSettings().getInt("gles_mode", 1);
        unityPlayer.init(glesMode, false);
        containerLayout = new RelativeLayout(this);
        containerLayout.setId(View.generateViewId());
        setContentView(R.layout.activity_virtualcamere);
        editorSourceLayout = findViewById(R.id.rl_editor_source);
        RelativeLayout landscapeLayout = findViewById(R.id.rl_port_main);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Index 0 makes the player view the container's first child, so later children draw on top
        // of it.
        landscapeLayout.addView(unityPlayer.getView(), 0, lp);
        unityPlayer.requestFocus();


        // findButtons must run first, because setupClickListeners attaches to the fields it fills.
        findButtons();
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        unityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unityPlayer.pause();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override
    protected void onResume() {

        super.onResume();
        unityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        unityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unityPlayer.stop();
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical trim level is passed on to Unity.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Returns the rl_editor_source layout found in onCreate, which is null if called before that.
     */
    public RelativeLayout getEditorSourceLayout() {
        return editorSourceLayout;
    }

    /**
     * Makes the container visible and inserts the player view at index 0 at match-parent size. The
     * view must have no parent yet, since addView throws IllegalStateException for a child that
     * already has one.
     */
    private void showLayoutById(int id) {
        RelativeLayout landscapeLayout = findViewById(id);
        landscapeLayout.setVisibility(RelativeLayout.VISIBLE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        landscapeLayout.addView(unityPlayer.getView(), 0, lp);
        unityPlayer.requestFocus();
    }

    private void setupClickListeners() {
        btnNineGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaching first frees the player view to join the new container.
                detachPlayerFromParent();
                showLayoutById(R.id.rl_port_main);
            }
        });

        btnOneGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detachPlayerFromParent();
                showLayoutById(R.id.rl_one_j_one);
            }

        });
        btnFourGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detachPlayerFromParent();
                showLayoutById(R.id.rl_four_j_five);
            }

        });

    }


    private void findButtons() {
        btnNineGem =

                findViewById(R.id.btn_nine_gem_onesix);

        btnOneGem =

                findViewById(R.id.btn_one_gem_one);

        btnFourGem =

                findViewById(R.id.btn_four_gem_five);
    }

    /**
     * The cast to RelativeLayout holds as long as the player only sits in containers that are
     * RelativeLayouts, as showLayoutById assumes. Removing the player and setting the old
     * container to GONE leaves only the chosen container on screen. Tapping the current layout's
     * button removes the player and re-adds it in the same place.
     */
    private void detachPlayerFromParent() {
        RelativeLayout parent = (RelativeLayout) unityPlayer.getParent();
        parent.removeView(unityPlayer);
        parent.setVisibility(RelativeLayout.GONE);


    }
}
