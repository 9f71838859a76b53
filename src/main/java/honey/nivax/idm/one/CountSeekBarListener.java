/*
 * Turns a slider position into a thread count one above it, so progress 0 gives 1 and progress 7
 * gives 8, and shows that count after a colon in the site's thread label.
 */
package honey.nivax.idm.one;

import android.widget.SeekBar;

/**
 * Stores the chosen level in ASite.threadCount and marks the site changed only when the value
 * moves.
 */
final class CountSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ASite site;

    CountSeekBarListener(final ASite site) {
        this.site = site;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ASite.threadCount = progress + 1;
        this.site.threadText.setText(": " + ASite.threadCount);
        if (ASite.threadCount != ASite.lastThreadCount) {
            this.site.markChanged();
        }
        // Updated only after the comparison, so a repeated value does not mark the site changed
        // again.
        ASite.lastThreadCount = ASite.threadCount;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
