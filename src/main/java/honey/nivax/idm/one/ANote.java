package honey.nivax.idm.one;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows a one-off notice for a Note. checkNote keeps the note in a static field until
 * this activity reads it in onCreate.
 */
public class ANote extends Activity {

    /**
     * The only link between checkNote and onCreate. It still holds the last note after the
     * activity closes.
     */
    private static Note pendingNote;

    // Checks if note should be shown
    public static boolean checkNote(Note note) {

        // OK to continue
        boolean okay = true;

        // Check if note should be shown
        if (note.active) {

            // Save in holder
            pendingNote = note;

            // Check preference and type
            switch (note.tag) {

                // For types 1 to 4 the note's own show flag is replaced by the matching
                // preference. Any other type keeps the flag as passed in.
                case 1:
                    pendingNote.active = Pref.noteBigSize;
                    break;

                case 2:
                    pendingNote.active = Pref.noteBadLink;
                    break;

                case 3:
                    pendingNote.active = Pref.noteSetBrowser;
                    break;

                case 4:
                    pendingNote.active = Pref.noteUrlBrowser;
                    break;

            }

            // Show note
            if (pendingNote.active) {

                // Do not continue
                okay = false;

                // Run note activity
                new NoteOpenThread().start();

            }

            // Disable note now that checked
            pendingNote.active = false;

        }

        // False tells the caller to stop because the note screen is being opened; true means no
        // note was due. Either way the note's show flag is false afterwards, so the same object
        // passes on the next call.
        return okay;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Recreate
        if (!Util.isReady(getApplicationContext())) Pref.applyPreferences();

        // Set theme
        setTheme(Util.getThemeRes());

        super.onCreate(savedInstanceState);

        // Hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout and Size
        try {

            setContentView(R.layout.activity_note);

        } catch (Throwable err) {

            // Error
            finish();

            return;

        }

        // No note
        if (pendingNote == null) {

            // Quit
            finish();

            return;

        }

        // No type
        if (pendingNote.tag == 0) {

            // Quit
            finish();

            // Type 0 has no message. Types above 4 match no case below and show empty text.
            return;

        }

        // Determine message
        String message = "";

        // Select message
        switch (pendingNote.tag) {

            case 1:
                message = Util.getString(R.string.s2253);
                break;

            case 2:
                message = Util.getString(R.string.s2256);
                break;

            case 3:
                message = Util.getString(R.string.s2691);
                break;

            case 4:
                message = Util.getString(R.string.s2783);
                break;

        }

        // Show message
        ((TextView) findViewById(R.id.note_text)).setText(message);

        // Button
        Button button = (Button) findViewById(R.id.note_okay);

        // Enable
        Main.styleButtonEnabled(button, true);

        // Attach note
        button.setTag(pendingNote);

        // Close button
        button.setOnClickListener(new NoteOkayListener(this));

    }

}
