/*
 * Thread that calls Util.loadSound for the add, done and error raw sounds, each paired with a
 * string resource, off the UI thread.
 */
package honey.nivax.idm.one;

final class SoundLoaderThread extends Thread {
    final Pref settings;

    SoundLoaderThread(final Pref settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void run() {
        Util.loadSound(R.raw.add, R.string.set24);
        Util.loadSound(R.raw.done, R.string.set29);
        Util.loadSound(R.raw.error, R.string.set30);
    }
}
