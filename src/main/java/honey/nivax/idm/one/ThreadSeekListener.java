/*
 * Maps seek bar progress to AFine.threadCount as progress + 1, so progress 0 means one thread. The
 * count is shown after ": " in threadText, and the touch hooks do nothing.
 */
package honey.nivax.idm.one;

import android.widget.SeekBar;

final class ThreadSeekListener implements SeekBar.OnSeekBarChangeListener {

    final AFine fine;

    ThreadSeekListener(AFine fine0) {
        fine = fine0;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AFine.threadCount = progress + 1;
        fine.threadText.setText(": " + AFine.threadCount);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
