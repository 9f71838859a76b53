/*
 * Hides AEditor's file repeat layout when run; the owner thread is only stored.
 */
package honey.nivax.idm.one;

final class EditorRunnable implements Runnable {
	final RenameThread owner;

	EditorRunnable(final RenameThread owner) {
		this.owner = owner;
	}


	@Override
	public final void run() {
		AEditor.hideRepeatLayout(AEditor.fileRepeatLayout);
	}
}
