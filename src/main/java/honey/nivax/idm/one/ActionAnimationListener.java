/*
 * Makes the shared context menu layout visible when the animation it listens to ends; start and
 * repeat events do nothing.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.view.animation.Animation;

final class ActionAnimationListener implements Animation.AnimationListener {
	final ActionModeCallback2 owner;

	ActionAnimationListener(final ActionModeCallback2 owner){
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(final Animation animation){
		Web.contextMenuLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationStart(final Animation animation){}
	@Override
	public final void onAnimationRepeat(final Animation animation){}
}
