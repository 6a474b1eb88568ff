/*
 * Implements an animator update callback whose body ignores every frame update.
 */
package evrivex.particle.videostatus.ui.view;

import android.animation.ValueAnimator;

class ViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
    }
}
