/*
 * Maps seek bar progress to AFine.speedLimit as progress + 16 and shows it after ": ". The value
 * 961, reached at progress 945, shows "MAX"; any other value, such as 16 at progress 0, goes
 * through Util.formatLimit.
 */
package honey.nivax.idm.one;

import android.widget.SeekBar;

final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {

    final AFine fine;

    SpeedSeekListener(AFine fine0) {
        fine = fine0;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AFine.speedLimit = progress + 16;
        fine.speedText.setText(new StringBuilder().append(": ").append((AFine.speedLimit == 961) ? "MAX" : Util.formatLimit(AFine.speedLimit)).toString());
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
