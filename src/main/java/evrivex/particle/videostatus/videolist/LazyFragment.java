/*
 * Defers subclass work until the fragment both has a view and is marked visible through the
 * user-visible hint, whichever of the two arrives last. onFirstVisible runs once per
 * create/destroy cycle. onUserVisibilityChanged(true) fires on every visible hint, while false
 * fires only after a reported true. onDestroyView drops only the view, so a later view checks
 * visibility again without repeating the first-visible work.
 */
package evrivex.particle.videostatus.videolist;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {
    private boolean needsInit;
    /**
     * True once visibility has been reported as true, so a run of hidden hints reports false only
     * once.
     */
    private boolean dataLoaded;
    private View fragmentView;
    private boolean useFragmentView;

    /**
     * Called from both onCreate and onDestroy, so each creation cycle starts with the
     * first-visible work pending.
     */
    private void resetState() {
        dataLoaded = false;
        fragmentView = null;
        needsInit = true;
        useFragmentView = true;
    }

    public LazyFragment() {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resetState();
    }

    public void onDestroy() {
        super.onDestroy();
        this.resetState();
    }

    public void onDestroyView() {
        super.onDestroyView();
        fragmentView = null;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The current view is kept. The hint can arrive before the view exists, so visibility
        // is checked here too.
        if(fragmentView == null) {
            fragmentView = view;
            if (this.getUserVisibleHint()) {
                if (this.needsInit) {
                    this.onFirstVisible();
                    needsInit = false;
                }

                this.onUserVisibilityChanged(true);
                dataLoaded = true;
            }
        }

        // useFragmentView stays true after resetState, so the superclass receives the stored view,
        // which is this view whenever it was just stored.
        super.onViewCreated(useFragmentView ? fragmentView : view, savedInstanceState);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(this.fragmentView != null) {
            if (this.needsInit && isVisibleToUser) {
                this.onFirstVisible();
                this.needsInit = false;
            }

            if (isVisibleToUser) {
                this.onUserVisibilityChanged(true);
                this.dataLoaded = true;
            } else if (dataLoaded) {
                this.dataLoaded = false;
                this.onUserVisibilityChanged(false);
            }
        }
    }

    protected void onFirstVisible() {
    }

    protected void onUserVisibilityChanged(boolean visible) {
    }
}
