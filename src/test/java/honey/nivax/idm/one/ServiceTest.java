/*
 * Drives the Back service, the Deep widget provider and the app's broadcast receivers under
 * Robolectric, the way the system would. Each test builds download items against a slow loopback
 * server and starts the service with a start intent. It then sends broadcasts, fires armed alarms
 * or waits on the ticker, and checks item statuses, the foreground notification, widget views and
 * started activities. Back's state is read and set through its static fields, for example running,
 * idleSeconds and the top window views. tearDown destroys the service only while Back.running
 * still holds, then pauses all downloads and stops the server.
 */
package honey.nivax.idm.one;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The service Back, its ticker, and the widget and receiver Deep, driven as the system drives them. */
public class ServiceTest extends AppTest
{
	/**
	 * A new server is built in setUp for each test and stopped in tearDown.
	 */
	private TestServer server;
	/**
	 * Set only by start(); it stays null in tests that never start the service, and tearDown
	 * checks for that.
	 */
	private ServiceController<Back> service;

	@Before
	public void setUp() throws Exception
	{
		server = new TestServer();
		// At 1000 bytes a second the 100000-byte file takes about 100 seconds, so a started
		// download is still running when a test checks it. The 97.7 KB in the notification pattern
		// is 100000 / 1024 rounded to one decimal.
		server.put("/a.zip", TestServer.data(100000), null).bytesPerSecond = 1000;
	}

	@After
	public void tearDown()
	{
		// A test that destroyed the service itself leaves Back.running false, so the service is
		// not destroyed a second time.
		if (service != null && Back.running) service.destroy();
		// Pauses any download a test left running before the server it reads from is stopped.
		DownloadStore.pauseAll();
		server.stop();
	}

	private static Context app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** A download in the list, as the main screen's start (Util.isReady) finds it. */
	private DownloadItem item(String name, int status)
	{
		// Preferences are applied only when Util.isReady reports the app is not set up, so the
		// first item of a test sets the defaults and later items reuse them.
		if (!Util.isReady(app())) Pref.applyPreferences();
		// The new item is expected to join the download list: the service acts on it, and
		// DownloadStore.find returns it later, with no other registration.
		DownloadItem item = new DownloadItem(server.url("/a.zip"), name);
		// The status is set after construction, so each test decides which items start out in
		// which state.
		item.status = status;
		return item;
	}

	private Back start(Intent intent)
	{
		// create runs before startCommand (flags 0, start id 1), the order the system uses; idle
		// then runs what the service posted to the main looper.
		service = Robolectric.buildService(Back.class, intent).create().startCommand(0, 1);
		idle();
		return service.get();
	}

	private Back start()
	{
		return start(new Intent(app(), Back.class));
	}

	private static void send(Intent intent)
	{
		// Receivers run only when the main looper does, hence the idle right after sending.
		app().sendBroadcast(intent);
		idle();
	}

	private static Notification notification()
	{
		// Looks the notification up under the app's own id, Util.notificationId; it is null once
		// cancelled.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Util.notificationId);
	}

	private static String text(Notification notification)
	{
		// String.valueOf turns a missing text into the string null instead of throwing, so a
		// pattern check fails rather than crashes.
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Waits a tick of the service's ticker. */
	private static void tick() throws Exception
	{
		// Sleeping 1100 ms leaves 100 ms of margin over a second before the main looper is idled.
		Thread.sleep(1100);
		idle();
	}

	/** Waits for the ticker to post the service notification with a text that matches. */
	private static void posted(String text) throws Exception
	{
		// The text is a regular expression. The wait allows 5 seconds because the ticker, not the
		// call that changed state, posts the notification.
		assertTrue(text, waitFor(() -> notification() != null && text(notification()).matches(text), 5000));
	}

	@Test
	public void startCommandsNotificationAndStop() throws Exception
	{
		DownloadItem first = item("one.zip", 0), second = item("two.pdf", 4), third = item("three.mp3", 0);
		// pos 1 picks the second item by its place in the list: only it becomes 1, and the first
		// stays 0.
		Back back = start(new Intent(app(), Back.class).putExtra("pos", 1));
		assertEquals(1, second.status);
		assertEquals(0, first.status);
		assertEquals(app().getString(R.string.servruns), text(shadowOf(back).getLastForegroundNotification()));
		assertTrue(Back.running);

		// Negative pos values act on the list rather than on one index; the assertions fix what -1
		// with stat 1, then -2, must do to the stopped items.
		service.withIntent(new Intent(app(), Back.class).putExtra("pos", -1).putExtra("stat", 1)).startCommand(0, 2);
		assertEquals(3, first.status);
		assertEquals(0, third.status);
		service.withIntent(new Intent(app(), Back.class).putExtra("pos", -2)).startCommand(0, 3);
		assertEquals(3, third.status);

		// Destroying must clear Back.running, cancel the notification, store the running item back
		// as 0 and leave no receiver for battery changes.
		service.destroy();
		assertFalse(Back.running);
		assertNull(notification());
		assertEquals(0, DownloadStore.find("two.pdf").status);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}

	@Test
	public void tickerSavesShowsRowsAndNotification() throws Exception
	{
		// TOPW_FLAG makes the service show Back.topWindowView and fill Back.topTexts, which the
		// test reads.
		settings("TOPW_FLAG", true);
		item("one.zip", 0);
		DownloadItem done = item("done.zip", 2);
		start();
		// With nothing running, the notification shows two labelled counts, each 1 here. The pipes
		// are escaped because posted() takes a regular expression.
		posted(app().getString(R.string.s3021) + ": 1  \\|  " + app().getString(R.string.s3022) + ": 1");
		// The top window stays hidden while no download runs.
		assertEquals(View.INVISIBLE, Back.topWindowView.getVisibility());

		// pos 0 starts the first item. From then on the notification shows percent,
		// downloaded/total size, speed and a time.
		service.withIntent(new Intent(app(), Back.class).putExtra("pos", 0)).startCommand(0, 2);
		done.totalSize = 4321;
		// as a download that ends sets them: the next tick saves every item
		Back.saveTicks = 8;
		Back.saveCount = 2;
		posted("\\d+%  \\|  .*/97\\.7 KB  \\|  .*/s  \\|  0:0\\d");
		assertEquals("one.zip", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(View.VISIBLE, Back.topWindowView.getVisibility());
		// The first row shows the running item's percent and name. The second row stays empty
		// because only one item runs.
		assertTrue(waitFor(() -> Back.topTexts[0].getText().toString().matches(" \\d+% one\\.zip"), 5000));
		assertEquals(0, Back.topTexts[1].getText().length());

		tick();
		// The list is read back from storage, so the totalSize set in memory shows only if the
		// saving tick wrote it.
		DownloadStore.load();
		assertEquals(4321, DownloadStore.find("done.zip").totalSize);
	}

	@Test
	public void tickerStopsWhenIdle() throws Exception
	{
		// SERV_STOP_2 at 1 lets the service stop itself once idle. Setting Back.idleSeconds
		// directly saves waiting: while a download runs the ticker resets it to 0.
		settings("SERV_STOP_2", 1);
		item("one.zip", 0);
		Back back = start(new Intent(app(), Back.class).putExtra("pos", 0));
		posted(".*");
		Back.idleSeconds = 100;
		assertTrue(waitFor(() -> Back.idleSeconds == 0, 5000));
		assertFalse(shadowOf(back).isStoppedBySelf());

		DownloadStore.pauseAll();
		tick();
		// Once all downloads are paused, a value of 58 must be enough for the service to stop
		// itself within 5 seconds.
		Back.idleSeconds = 58;
		assertTrue(waitFor(() -> shadowOf(back).isStoppedBySelf(), 5000));
		// Stopping itself must also clear Main.busy.
		assertFalse(Main.busy);
	}

	@Test
	public void clipboardAddressOpensEditor() throws Exception
	{
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// An address already on the clipboard when the service starts must not open the editor;
		// only a later change does.
		clipboard.setPrimaryClip(ClipData.newPlainText("", "http://example.com/old.zip"));
		item("one.zip", 0);
		start();
		tick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A clip with a second line opens the editor with the first line only. The assertion
		// expects the clipboard text to end up with one trailing space added.
		clipboard.setPrimaryClip(ClipData.newPlainText("", "http://example.com/new.zip\r\nsecond line"));
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals("http://example.com/new.zip", editor.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://example.com/new.zip\r\nsecond line ", clipboard.getText().toString());
	}

	@Test
	public void widgetRowsScheduleLineAndTap() throws Exception
	{
		// A start time of 25:00 never matches the clock, so the schedule stays armed without
		// firing. The widget's schedule line shows the current time, that start time and 07:59.
		settings("SCHD_FLAG", true, "SCHD_START", "25:00");
		start();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		// createWidget runs the provider's update, so the view has content before any alarm fires.
		int id = widgets.createWidget(Deep.class, R.layout.back_widget);
		View view = widgets.getViewFor(id);
		assertTrue(((TextView) view.findViewById(R.id.widSchd)).getText().toString().matches("\\d\\d:\\d\\d  \\|  25:00  \\|  07:59"));
		// With no downloads listed, the first row is hidden.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.widText1).getVisibility());

		DownloadItem first = item("one.zip", 1);
		item("two.zip", 0);
		item("three.zip", 2);
		item("four.zip", 0);
		first.totalSize = 1200;
		first.downloadedBytes = 300;
		// The enabled broadcast must leave the update alarm armed, since fire() fails the test
		// when no alarm has that action.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app(), Deep.class)));
		fire("com.dv.get.ACTION_WIDGET_UPDATE");
		assertEquals("one.zip", ((TextView) view.findViewById(R.id.widText1)).getText().toString());
		// 300 of 1200 bytes gives 120, and 600 gives 240, so the bar counts 480 steps over the
		// full size (300 / 1200 × 480 = 120).
		assertEquals(120, ((ProgressBar) view.findViewById(R.id.widBar1)).getProgress());
		assertEquals("three.zip", ((TextView) view.findViewById(R.id.widText3)).getText().toString());
		// Once downloads are listed, the rows replace the schedule line.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.widSchd).getVisibility());
		first.downloadedBytes = 600;
		fire("com.dv.get.ACTION_WIDGET_UPDATE");
		assertEquals(240, ((ProgressBar) view.findViewById(R.id.widBar1)).getProgress());

		view.findViewById(R.id.widLayout).performClick();
		idle();
		assertEquals(Main.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Fires the app's armed alarm of the action, as the alarm manager does when it is due. */
	private static void fire(String action)
	{
		// Matches each alarm by the action of the intent saved in its PendingIntent. Only the
		// first match is fired, and the test fails if none is armed.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
			{
				alarms.fireAlarm(alarm);
				idle();
				return;
			}
		fail("no alarm " + action);
	}

	@Test
	public void bootStartsServiceOnlyWhenSet() throws Exception
	{
		// Util.appContext is cleared first. Without SERV_AUTO, the boot broadcast must end with
		// the process killed and no service started.
		Util.appContext = null;
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// The kill record is cleared so the second check sees only what the second broadcast does.
		ShadowProcess.clearKilledProcesses();
		settings("SERV_AUTO", true);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(Back.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
		assertTrue(Main.busy);
	}

	@Test
	public void wifiOnResumesAndOffPauses() throws Exception
	{
		settings("WIFI_FLAG", true, "WIFI_AUTO", true);
		DownloadItem item = item("one.zip", 0);
		start();
		// Pref.wifiFlag is not set at once when the service starts, so the test waits for it
		// before broadcasting Wi-Fi states.
		assertTrue(waitFor(() -> Pref.wifiFlag, 3000));
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		assertEquals(1, item.status);
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
		assertEquals(0, item.status);
	}

	@Test
	public void openFinishedFileByName() throws Exception
	{
		DownloadItem item = item("song.mp3", 2);
		// The file need not exist. The view intent must carry the file URI of the stored path and
		// the type for the .mp3 extension.
		item.path = new File(app().getFilesDir(), "song.mp3").getPath();
		// The pending intent names the item by file name; send() only queues it, so idle lets it
		// run.
		Util.createPendingIntent("ACTN_OPEN", "song.mp3").send();
		idle();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + item.path, view.getDataString());
		assertEquals("audio/mpeg", view.getType());
	}

	/** The time of day as the schedule settings hold it. */
	private static String now()
	{
		Calendar now = Calendar.getInstance();
		// Locale.US keeps the digits ASCII, so the string compares with the HH:mm values the
		// schedule settings hold.
		return String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	@Test
	public void scheduleAlarmStartsAndStops() throws Exception
	{
		// SCHD_STOP 25:00 never matches, so only the start time decides the first two alarms.
		settings("SCHD_FLAG", true, "SCHD_STOP", "25:00");
		DownloadItem item = item("one.zip", 0);
		start();
		fire("com.dv.get.ACTION_SERVICE_SCHD");
		// The start time does not match the clock yet, so the alarm leaves the item stopped.
		assertEquals(0, item.status);
		// Setting the start time to the current minute makes the next alarm start the item.
		Pref.scheduleStart = now();
		fire("com.dv.get.ACTION_SERVICE_SCHD");
		assertEquals(1, item.status);
		posted("\\d\\d:\\d\\d  \\|  " + Pref.scheduleStart + "  \\|  25:00");

		// Reaching the stop time stops the item and turns the schedule off, both in Pref and in
		// the stored preferences.
		Pref.scheduleStop = now();
		fire("com.dv.get.ACTION_SERVICE_SCHD");
		assertEquals(0, item.status);
		assertFalse(Pref.scheduleFlag);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("SCHD_FLAG", true));
	}

	@Test
	public void lowBatteryAndPowerPauseAndResume() throws Exception
	{
		// POWR_STOP 30 sets the limit. A level of 20 out of 100 is 20 %, below it, but the item is
		// expected to pause only while discharging.
		settings("POWR_STOP", 30, "POWR_AUTO", true);
		DownloadItem item = item("one.zip", 0);
		start();
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(1, item.status);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100);
		send(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		assertEquals(1, item.status);
		send(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		assertEquals(0, item.status);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app().getString(R.string.s3234)));

		// Waits until the paused download's thread has ended before power returns.
		assertTrue(waitFor(() -> !item.thread.isAlive(), 5000));
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(1, item.status);
		// With POWR_AUTO set, connecting power resumes the item and disconnecting pauses it again.
		send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertEquals(0, item.status);
	}
}
