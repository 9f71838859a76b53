/*
 * Closes the dialog and stores the rating through Pref.setMainApp; ratings above 3, such as 3.5,
 * also open the act45 link.
 */
package honey.nivax.idm.one;

import android.widget.RatingBar;

final class RatingListener implements RatingBar.OnRatingBarChangeListener {

    @Override
    public final void onRatingChanged(RatingBar r, float n, boolean f) {
        DialogHelper2.dismissLater();
        Pref.setMainApp(n);
        if (n > 3f) {
            Util.openLink(R.string.act45);
        }
    }

}
