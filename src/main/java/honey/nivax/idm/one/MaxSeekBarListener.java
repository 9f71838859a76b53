/*
 * Maps slider progress to a speed level of progress plus 16 and shows it in speedText. It marks
 * the site changed only when the level differs from the last one.
 */
package honey.nivax.idm.one;

import android.widget.SeekBar;

final class MaxSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ASite site;

    MaxSeekBarListener(final ASite site) {
        this.site = site;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ASite.speedLevel = progress + 16;
        // Level 961, reached at progress 945, shows MAX, and every other level is formatted by
        // Util.formatLimit.
        this.site.speedText.setText(": " + (ASite.speedLevel == 961 ? "MAX" : Util.formatLimit(ASite.speedLevel)));
        if (ASite.speedLevel != ASite.lastSpeedLevel) {
            this.site.markChanged();
        }
        ASite.lastSpeedLevel = ASite.speedLevel;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
