package honey.nivax.idm.one;

import android.widget.SeekBar;

/**
 * Stores the chosen load level in ASite.loadLevel and marks the site changed only when the
 * value moves.
 */
final class LoadSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ASite site;

    LoadSeekBarListener(final ASite site) {
        this.site = site;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is zero-based, so position 0 gives a count of 1.
        ASite.loadLevel = progress + 1;
        this.site.loadText.setText(": " + ASite.loadLevel);
        if (ASite.loadLevel != ASite.lastLoadLevel) {
            this.site.markChanged();
        }
        ASite.lastLoadLevel = ASite.loadLevel;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
