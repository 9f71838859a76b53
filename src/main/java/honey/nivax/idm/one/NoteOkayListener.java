package honey.nivax.idm.one;

import android.view.View;

final class NoteOkayListener implements View.OnClickListener {

    final ANote note;

    NoteOkayListener(ANote note0) {
        note = note0;
    }

    public final void onClick(View view) {
        // The view's tag must be a Note. Tags 1 to 4 clear the matching flag, and any
        // other tag changes nothing before the save.
        switch (((Note)view.getTag()).tag) {
            case 1:
                Pref.noteBigSize = false;
                break;
            case 2:
                Pref.noteBadLink = false;
                break;
            case 3:
                Pref.noteSetBrowser = false;
                break;
            case 4:
                Pref.noteUrlBrowser = false;
                break;
            default:
                break;
        }
        Pref.saveNoteSettings();
        view.postDelayed(new TagFinishRunnable(this), 50);
    }

}
