/*
 * Cancels path picking: a click finishes the APath activity 50 ms later and stores nothing.
 */
package honey.nivax.idm.one;

import android.view.View;

final class PathCancelListener2 implements View.OnClickListener {

    final APath path;

    PathCancelListener2(APath path0) {
        path = path0;
    }

    public final void onClick(View view) {
        view.postDelayed(new PathCancelFinishRunnable(this), 50);
    }

}
