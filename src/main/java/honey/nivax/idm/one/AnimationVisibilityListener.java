/*
 * Makes the context layout visible only when the entry animation ends; ActionModeCallback installs
 * it when the layout is flagged as hidden, and the other two callbacks do nothing.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.view.animation.Animation;

final class AnimationVisibilityListener implements Animation.AnimationListener {
    final ActionModeCallback owner;
    AnimationVisibilityListener(ActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        Main.contextLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
