/*
 * Finishes the AFine activity 50 ms after a click by posting a FinishDelayRunnable on the clicked
 * view.
 */
package honey.nivax.idm.one;

import android.view.View;

final class FinishDelayClickListener implements View.OnClickListener {

    final AFine fine;

    FinishDelayClickListener(AFine fine0) {
        fine = fine0;
    }

    public final void onClick(View view) {
        view.postDelayed(new FinishDelayRunnable(this), 50);
    }

}
