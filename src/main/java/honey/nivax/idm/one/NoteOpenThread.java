/*
 * After a 200 ms pause on its own thread, opens the ANote activity.
 */
package honey.nivax.idm.one;

import android.content.Intent;

final class NoteOpenThread extends Thread {

	public final void run() {

		Util.sleep(200);
		Util.startActivity(new Intent(Util.appContext, ANote.class));
		
	}

}
