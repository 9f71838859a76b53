/*
 * View tag whose number NoteOkayListener maps to a note flag; active starts true.
 */
package honey.nivax.idm.one;

public final class Note {
    int tag;
    boolean active;
    public Note(int tag0) {
        tag = tag0;
        active = true;
    }
}
