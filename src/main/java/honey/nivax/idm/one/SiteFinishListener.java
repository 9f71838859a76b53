/*
 * Finishes the ASite activity 50 ms after a click by posting a SiteFinishRunnable on the clicked
 * view.
 */
package honey.nivax.idm.one;

import android.view.View;

final class SiteFinishListener implements View.OnClickListener {

    final ASite site;

    SiteFinishListener(ASite site0) {
        site = site0;
    }

    public final void onClick(View view) {
        view.postDelayed(new SiteFinishRunnable(this), 50);
    }

}
