package honey.nivax.idm.one;

import android.content.Intent;

final class NoteOpenThread extends Thread {

	public final void run() {

		// Waits 200 ms on this thread before opening ANote.
		AppGlobals.sleep(200);
		AppGlobals.startActivitySafely(new Intent(AppGlobals.context, ANote.class));
		
	}

}
