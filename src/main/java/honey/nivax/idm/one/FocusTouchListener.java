/*
 * Gives a touched view focus on press and on release if it lacks it; returning false lets the view
 * still handle the touch as usual.
 */
package honey.nivax.idm.one;

import android.view.MotionEvent;
import android.view.View;

final class FocusTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(final View view, final MotionEvent event){
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (view != null && ! view.hasFocus())
					try {
						view.requestFocus();
					} catch (final Throwable e) {}
				break;
		}
		return false;
	}
}
