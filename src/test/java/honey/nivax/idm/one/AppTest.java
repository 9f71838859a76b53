package honey.nivax.idm.one;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Robolectric keeps the app's classes, and so their statics, from one test
 * to the next, while each test gets a new Application and data folder: each test starts here as a
 * new process of the app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	@Before
	public void newProcess() throws Exception
	{
		clear(Util.class, "appContext", "userAgent", "notificationManager", "contentIntent", "alarmManager",
			"widgetAlarmManager", "alarmIntent", "widgetAlarmIntent", "player");
		clear(Class.forName("honey.nivax.idm.one.download.DownloadStore"), "items");
		clear(Class.forName("honey.nivax.idm.one.download.BookStore"), "lists");
		clear(Class.forName("honey.nivax.idm.one.download.CredentialStore"), "entries");
		clear(Class.forName("honey.nivax.idm.one.download.DownloadCleaner"), "helper");
		clear(Pref.class, "extsArchive", "prefs", "prefsEditor", "current");
		clear(Main.class, "mainActivity", "actionMode", "selectedItem", "primaryItem", "secondaryItem");
		Main.selectedItems.clear();
		Main.busy = Main.resumed = Main.visible = false;
		Back.running = Back.started = false;
		AEditor.runningItem = AEditor.pendingItem = AEditor.currentItem = null;
		Util.appContext = RuntimeEnvironment.getApplication();
	}

	/** Sets each named static field of the class to null (false, 0). */
	static void clear(Class<?> owner, String... names) throws Exception
	{
		for (String name : names)
		{
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			Class<?> type = field.getType();
			field.set(null, type == boolean.class ? (Object) false : type.isPrimitive() ? (Object) 0 : null);
		}
	}

	/** Runs what the main thread has queued, including delayed tasks that are due. */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to the given time for a condition that other threads make true, running the main thread meanwhile. */
	static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end) return false;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return true;
	}
}
