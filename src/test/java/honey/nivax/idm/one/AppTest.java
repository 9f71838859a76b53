package honey.nivax.idm.one;

import android.os.Looper;

import crashreceiver.ReportReceiver;

import org.junit.After;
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
	private static ReportReceiver crashReports;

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
		if (crashReports == null) crashReports = new ReportReceiver();
		pointReportsAt(crashReports);
	}

	/** Crash reports go to the stand-in receiver on loopback, never to the address the code names. */
	static void pointReportsAt(ReportReceiver receiver) throws Exception
	{
		Field url = Class.forName("com.obnotix.reporter.CrashConfig").getDeclaredField("reportUrl");
		url.setAccessible(true);
		url.set(null, receiver.url());
	}

	/** The crash handler that the app installs at its start ends with the process. */
	@After
	public void endProcess()
	{
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Sets each named static field of the class to null (false, 0). */
	protected static void clear(Class<?> owner, String... names) throws Exception
	{
		for (String name : names)
		{
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			Class<?> type = field.getType();
			field.set(null, type == boolean.class ? (Object) false : type.isPrimitive() ? (Object) 0 : null);
		}
	}

	/** Lets the main thread's clock run on, so delayed posts fall due. */
	protected static void later(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Stores settings as the settings screen does, before the app reads them. */
	protected static void settings(Object... keysAndValues)
	{
		android.content.SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			Object value = keysAndValues[i + 1];
			if (value instanceof Boolean) editor.putBoolean((String) keysAndValues[i], (Boolean) value);
			else if (value instanceof Integer) editor.putInt((String) keysAndValues[i], (Integer) value);
			else editor.putString((String) keysAndValues[i], (String) value);
		}
		editor.commit();
	}

	/** Runs what the main thread has queued, including delayed tasks that are due. */
	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to the given time for a condition that other threads make true, running the main thread meanwhile. */
	protected static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception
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
