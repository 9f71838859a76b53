/*
 * Plain holder of an owning Main, a mode, and text, image, row and seek bar views; it does no work
 * itself.
 */
package honey.nivax.idm.one;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

final class ItemViewHolder {

    final Main owner;
    
    public int mode;
public TextView title, subtitle;
        public TextView valueName, valueSize, valueSpeed, valueProxy, valueDate, valueLimit;
        public ImageView icon;
        public RelativeLayout rowName, rowSize, rowSpeed, rowProxy, rowDate, rowLimit;
        public SeekBar seekLoads, seekThreads, seekSpeed;
	
        ItemViewHolder(Main owner) {
            super();
            this.owner = owner;
        }

        /**
         * The byte argument is ignored; this delegates to the other constructor.
         */
        ItemViewHolder(Main owner, byte unused) {
            this(owner);
        }

}
