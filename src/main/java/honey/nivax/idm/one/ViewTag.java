package honey.nivax.idm.one;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of the browser drawer (WebListAdapter). kind is the layout the row was built for: 0 a
 * tab row, 1 the row of the five browser toggles.
 */
final class ViewTag {

    final Web owner;
    int kind;
    TextView title, count1, count2, count3, count4, count5;
    ImageView icon, close;

    // The byte parameter is ignored, as in ItemViewHolder(Main, byte).
    ViewTag(Web owner, byte unused) {
        this.owner = owner;
    }
}
