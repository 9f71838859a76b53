/*
 * Calls finish on the ANote of its NoteOkayListener once the 50 ms post runs.
 */
package honey.nivax.idm.one;

final class TagFinishRunnable implements Runnable {

    final NoteOkayListener listener;

    TagFinishRunnable(NoteOkayListener listener0) {
        listener = listener0;
    }

    public final void run() {
        listener.note.finish();
    }

}
