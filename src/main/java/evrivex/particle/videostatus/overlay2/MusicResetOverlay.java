/*
 * Adds a full-screen overlay inflated from layout_music_reset_root to the player's editor source
 * layout and switches its visibility, using the same show, delayed hide and re-show steps as the
 * logo overlay but with no view lookups.
 */
package evrivex.particle.videostatus.overlay2;

import android.view.View;
import android.widget.RelativeLayout;

import evrivex.particle.videostatus.LogUtil;
import evrivex.particle.videostatus.R;
import evrivex.particle.videostatus.UnityPlayerChild;

public class MusicResetOverlay {
    UnityPlayerChild player;
    RelativeLayout container, rootLayout;

    public MusicResetOverlay(UnityPlayerChild player){
        this.player = player;
        this.container = player.getEditorSourceLayout();
    }
    public void show(){
        // show() must run before hide() or showOnPanelOpen(), which use rootLayout; each call adds
        // a new root to the container.
        rootLayout = (RelativeLayout) player.getLayoutInflater().inflate(R.layout.layout_music_reset_root, null);
        this.container.addView(rootLayout);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.setLayoutParams(lParams);


    }

    public void hide(){
        // The view turns GONE two seconds later but stays attached, so showOnPanelOpen() can make
        // it visible again.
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
        // Callable from any thread: runOnUiThread moves the work to the main thread, then post
        // queues the change on the view.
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
