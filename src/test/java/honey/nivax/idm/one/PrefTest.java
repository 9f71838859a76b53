/*
 * Robolectric tests of the settings screen Pref, each opening it with open and then acting on its
 * rows through helpers that stand for what a user does: click for switches and links, choose for
 * list dialogs, type for text fields and seek for slider and time dialogs. Results are checked in
 * three places: the stored default SharedPreferences read by stored, Pref's static fields, and
 * what the app does in turn, such as started activities and services, toasts, alarms and alert
 * dialogs. The open activity is kept in pref and its controller in screen, so the helpers work
 * only after open. Some tests also start Main, APath or the Deep receiver to check their side of a
 * setting.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.compat.Compatibility;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TimePicker;

import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PrefTest extends AppTest
{
	/**
	 * Field initialisers run for each test instance, so each test gets the application of its own
	 * run.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<Pref> screen;
	private Pref pref;

	// As on a device for the manifest's target SDK 25, SharedPreferences.clear() tells the
	// listeners nothing (the null key comes from target SDK 30 on).
	@Before
	public void targetSdk25()
	{
		Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate()
		{
			@Override
			public boolean isChangeEnabled(long change)
			{
				// Every other behaviour change keeps its default of enabled.
				return change != 119147584L;
			}
		});
	}

	/**
	 * The delegate is removed so it does not carry into other tests.
	 */
	@After
	public void defaultChanges()
	{
		Compatibility.clearBehaviorChangeDelegate();
	}

	/**
	 * Saves the activity and its controller for the helpers and for later lifecycle calls such as
	 * pause.
	 */
	private Pref open(Intent intent)
	{
		screen = Robolectric.buildActivity(Pref.class, intent).setup();
		idle();
		return pref = screen.get();
	}

	private Pref open()
	{
		return open(new Intent(app, Pref.class));
	}

	/**
	 * Searches the whole tree of screens, so it returns null for a row that the current settings
	 * leave out.
	 */
	private Preference row(String key)
	{
		return pref.screen.findPreference(key);
	}

	// A row of a section of the root screen, by position
	private Preference row(int section, int index)
	{
		return ((PreferenceScreen) pref.screen.getPreference(section)).getPreference(index);
	}

	/**
	 * performClick acts as a tap on the row; idle then runs work the row posted.
	 */
	private void click(Preference preference)
	{
		preference.performClick(pref.screen);
		idle();
	}

	/**
	 * Only DialogPreference rows open a dialog, and getDialog returns the one this click made.
	 */
	private AlertDialog dialog(Preference preference)
	{
		click(preference);
		return (AlertDialog) ((DialogPreference) preference).getDialog();
	}

	private static void ok(AlertDialog dialog)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Clicks each list item in turn; a single-choice list closes by itself after one click, so
	 * okay is pressed only while the dialog is still showing.
	 */
	private void choose(Preference preference, int... items)
	{
		AlertDialog dialog = dialog(preference);
		for (int item : items) shadowOf(dialog).clickOnItem(item);
		idle();
		// Multi-choice lists stay open and need okay to store.
		if (dialog.isShowing()) ok(dialog);
	}

	/**
	 * The text goes into the field of the open dialog and is stored only when okay is pressed.
	 */
	private void type(Preference preference, String text)
	{
		AlertDialog dialog = dialog(preference);
		((EditTextPreference) preference).getEditText().setText(text);
		ok(dialog);
	}

	// Sets the dialog's seek bars (or time picker: hour, minute) in order
	private void seek(Preference preference, int... values)
	{
		AlertDialog dialog = dialog(preference);
		ArrayList<View> views = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), views);
		// Values set the controls in found order, so a dialog's seek bars must come before its
		// buttons in the tree; for a time picker, values[0] is the hour and values[1] the minute.
		for (int i = 0; i < values.length; i++)
			if (views.get(0) instanceof TimePicker)
			{
				((TimePicker) views.get(0)).setCurrentHour(values[0]);
				((TimePicker) views.get(0)).setCurrentMinute(values[1]);
			}
			else ((SeekBar) views.get(i)).setProgress(values[i]);
		// Okay stores the new values.
		ok(dialog);
	}

	/**
	 * Depth-first, in layout order; a matching view is not searched further, so the inner controls
	 * of a time picker are never added.
	 */
	private static void collect(View view, ArrayList<View> found)
	{
		if (view instanceof SeekBar || view instanceof TimePicker || view instanceof Button) found.add(view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
	}

	// Presses the button a data row shows beside its folder
	private void pressButton(Preference preference)
	{
		// The row's view is built fresh with a null convert view; its first button is the one
		// beside the folder.
		ArrayList<View> views = new ArrayList<>();
		collect(preference.getView(null, pref.getListView()), views);
		views.get(0).performClick();
	}

	/**
	 * Reads the raw stored value as a string, so a missing key gives "null" and numbers and
	 * booleans compare as text.
	 */
	private static String stored(String key)
	{
		return String.valueOf(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().get(key));
	}

	private static boolean toast(String text) throws Exception
	{
		// The toast comes after work off the main thread, so this waits up to 5 s for the text
		// with the app's prefix.
		return waitFor(() -> ("Downloader: " + text).equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private static String alertMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private Intent nextActivity()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void opensFromMainWithItsSections() throws Exception
	{
		// Starts Main as the launcher does, then follows its footer to Pref so the screen is
		// opened by the intent Main sent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(Main.class, launch).setup().get();
		idle();
		// Opening settings sets this idle counter back to 0.
		Back.idleSeconds = 30;
		main.findViewById(R.id.footer_pref).performClick();
		open(nextActivity());
		// The root screen has ten sections, in this order of titles.
		assertEquals(0, Back.idleSeconds);
		String[] titles = new String[pref.screen.getPreferenceCount()];
		for (int i = 0; i < titles.length; i++) titles[i] = pref.screen.getPreference(i).getTitle().toString();
		int[] ids = {R.string.set01, R.string.set78, R.string.set86, R.string.set73, R.string.set15, R.string.set48,
			R.string.set79, R.string.s2411, R.string.s2463, R.string.s2291};
		String[] expected = new String[ids.length];
		for (int i = 0; i < ids.length; i++) expected[i] = app.getString(ids[i]);
		assertArrayEquals(expected, titles);
	}

	@Test
	public void downloadSettingsFollowTheProfiles() throws Exception
	{
		// With profiles off, only the shared 3GWF rows exist.
		open();
		assertNull(row("DOWN_LOADS_WF"));
		// Turning profiles on replaces the shared rows with separate rows for each profile.
		click(row("DOWN_PROFLAG"));
		assertNotNull(row("DOWN_LOADS_WF"));
		assertNull(row("DOWN_LOADS_3GWF"));
		choose(row("DOWN_PROFILE"), 0);
		assertEquals(app.getString(R.string.s2652), row("DOWN_PROFILE").getSummary());
		// Seek progress 7 stores 8, since the thread count is one more than the progress.
		seek(row("DOWN_THREADS_3G"), 7);
		assertEquals("8", stored("DOWN_THREADS_3G"));
		assertEquals(8, Pref.getThreads());
		choose(row("DOWN_USERAGENT_3G"), 6);
		assertTrue(row("DOWN_CUSTOM").isEnabled());
		type(row("DOWN_CUSTOM"), "Agent/1");
		assertEquals("Agent/1", Util.defaultUserAgent());
		// With an active Wi‑Fi network, getThreads reads the Wi‑Fi profile and gives 6 instead of
		// the mobile profile's 8.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
			ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(6, Pref.getThreads());
		click(row("DOWN_FILENEW"));
		assertEquals(app.getString(R.string.s2782), alertMessage());
		// The folder row starts APath in its read-only mode.
		click(row("DOWN_DIRS"));
		assertEquals(APath.class.getName(), shadowOf(pref).getNextStartedActivity().getComponent().getClassName());
		assertTrue(APath.readOnly);
		// After a pause, a folder set from outside shows in the row's summary.
		screen.pause();
		Pref.setDownloadDirs("/sdcard/Get");
		assertEquals("/sdcard/Get", row("DOWN_DIRS").getSummary());
	}

	@Test
	public void notificationSettingsPreviewAndStore() throws Exception
	{
		open();
		// Item 4 of this list is stored under NOTE_WINO_5.
		choose(pref.noteWinoPref, 4);
		assertEquals("true", stored("NOTE_WINO_5"));
		// A vibration length previews at once for that many milliseconds, and the summary shows
		// the number with its unit.
		seek(row("VIBR_ADD_2"), 200);
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("200 " + app.getString(R.string.seta8), row("VIBR_ADD_2").getSummary());
		click(row("SOND_ADD"));
		Intent picker = shadowOf(pref).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// The picker's result is stored as the full URI, while the summary shows only its last
		// path segment.
		shadowOf(pref).receiveResult(picker, Activity.RESULT_OK,
			new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("file:///sdcard/Notifications/Add.ogg")));
		assertEquals("file:///sdcard/Notifications/Add.ogg", stored("SOND_ADD"));
		assertEquals("Add.ogg", row("SOND_ADD").getSummary());
		// This switch shows a toast and an alert, stores SERV_STOP_2 as "11" and disables the
		// window option list.
		click(row("SERV_FLAG"));
		assertTrue(toast(app.getString(R.string.set93)));
		assertEquals(app.getString(R.string.s2692), alertMessage());
		assertEquals("11", stored("SERV_STOP_2"));
		assertFalse(pref.noteWinoPref.isEnabled());
	}

	@Test
	public void scheduleArmsAndDisarmsItsAlarm() throws Exception
	{
		open();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Turning the schedule on shows its alert and arms an alarm whose intent carries this
		// action.
		click(row("SCHD_FLAG"));
		assertEquals(app.getString(R.string.s2781), alertMessage());
		assertEquals("com.dv.get.ACTION_SERVICE_SCHD",
			shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
		// The hour and minute are stored zero-padded, so 6 and 30 become 06:30.
		seek(row("SCHD_START"), 6, 30);
		assertEquals("06:30", Pref.scheduleStart);
		assertEquals("06:30", row("SCHD_START").getSummary());
		// Turning it off again cancels the alarm.
		click(row("SCHD_FLAG"));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void behaviourSwitchesActOnBootAndBattery() throws Exception
	{
		open();
		// With auto start on, the Deep receiver starts the Back service when the boot broadcast
		// arrives.
		click(row("SERV_AUTO"));
		new Deep().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(Back.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// Clicking items 0 and 2 leaves DOWN_NEXT1 and DOWN_NEXT4 true, and the summary joins the
		// chosen titles with "; ".
		choose(pref.intervalPref, 0, 2);
		assertEquals(Arrays.asList("true", "false", "false", "true", "false"),
			Arrays.asList(stored("DOWN_NEXT1"), stored("DOWN_NEXT2"), stored("DOWN_NEXT3"), stored("DOWN_NEXT4"), stored("DOWN_NEXT5")));
		assertEquals(app.getString(R.string.set19) + "; " + app.getString(R.string.s3530), pref.intervalPref.getSummary());
		// A battery level of 20 is below the limit of 30, so the receiver shows the stop toast.
		seek(row("POWR_STOP"), 30);
		new Deep().onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20));
		assertTrue(toast(app.getString(R.string.s3234)));
		click(row("WIFI_FLAG"));
		click(row("WIFI_AUTO"));
		assertTrue(toast(app.getString(R.string.set93)));
	}

	@Test
	public void categoriesNameExtensionsAndFolders() throws Exception
	{
		open();
		// Section 4, row 3 is the video category, disabled until categories are turned on.
		Preference video = ((PreferenceScreen) pref.screen.getPreference(4)).getPreference(3);
		assertFalse(video.isEnabled());
		click(row("CATS_FLAG"));
		assertTrue(video.isEnabled());
		type(row("NAME_VIDEO"), "Clips");
		assertEquals("Clips", video.getTitle());
		assertEquals(Pref.downloadDirs + "/Clips", row("PATH_VIDEO").getSummary());
		// Once xyz is a video extension, an item named a.xyz is listed in category 3 and saved
		// under the renamed folder.
		type(row("EXTS_VIDEO_7"), "xyz,mp4");
		DownloadItem item = new DownloadItem("http://localhost/a.xyz", "a.xyz");
		assertTrue(DownloadStore.getList(0, 3).contains(item));
		assertEquals(Pref.downloadDirs + "/Clips", CredentialStore.getSavePath(item));
		// A folder typed for the category replaces the default under the download folder.
		type(row("PATH_VIDEO"), "/sdcard/Clips");
		assertEquals("/sdcard/Clips", row("PATH_VIDEO").getSummary());
		assertEquals("/sdcard/Clips", CredentialStore.getSavePath(item));
	}

	@Test
	public void floatingWindowFieldsRebuildTheWindow() throws Exception
	{
		open();
		// Each change in this group clears Back.started, so it is set again before each step.
		Back.started = true;
		click(row("TOPW_FLAG"));
		assertFalse(Back.started);
		Back.started = true;
		// Alpha progress 40 stores 50, so the value is the progress plus 10.
		seek(row("_TOPW_ALPHA"), 40);
		assertEquals(50, Pref.topWindowAlpha);
		assertEquals("50%", row("_TOPW_ALPHA").getSummary());
		assertFalse(Back.started);
		// The four bars are alpha, red, green and blue; the stored value is the whole colour,
		// while the summary leaves out the alpha.
		seek(row("TOPW_TCOLR"), 255, 255, 0, 0);
		assertEquals(String.valueOf(0xFFFF0000), stored("TOPW_TCOLR"));
		assertEquals("0xFF0000", row("TOPW_TCOLR").getSummary());
		Back.started = true;
		choose(pref.topWinoPref, 3);
		assertEquals("true", stored("TOPW_WINO2"));
		assertFalse(Back.started);
	}

	@Test
	public void themeRestartsTheScreensAndColoursApply() throws Exception
	{
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, launch).setup();
		idle();
		Intent opening = new Intent(app, Pref.class);
		open(opening);
		assertNotNull(row("COLR_MAIN_BLACK_2"));
		// Theme 0 finishes Pref and starts it again, and the restarted screen shows the light
		// colour rows instead of the black ones.
		choose(row("COLR_THEM_2"), 0);
		assertTrue(pref.isFinishing());
		Intent restart = shadowOf(pref).getNextStartedActivity();
		assertEquals(Pref.class.getName(), restart.getComponent().getClassName());
		screen.pause().stop().destroy();
		open(restart);
		assertNotNull(row("COLR_MAIN_LIGHT_2"));
		// The summary is hex without leading zeros: 1, 2, 3 give 0x10203.
		seek(row("COLR_MAIN_LIGHT_2"), 255, 1, 2, 3);
		assertEquals("0x10203", row("COLR_MAIN_LIGHT_2").getSummary());
		// The running Main finishes on resume too, and the new text colour is in Pref's field with
		// full alpha.
		main.pause().resume();
		idle();
		assertTrue(main.get().isFinishing());
		assertEquals(0xFF010203, Pref.mainTextColor);
		choose(pref.contextPref, 0);
		assertEquals("true", stored("COLR_BUTT1"));
	}

	@Test
	public void dataImportAndDatabaseBackupRestore() throws Exception
	{
		open();
		// The file has two addresses and one line that is not an address, which the import skips.
		File dir = new File(app.getFilesDir(), "backup");
		dir.mkdirs();
		try (FileWriter out = new FileWriter(new File(dir, "Downloader.txt")))
		{
			out.write("http://localhost/a.zip\nno address\nhttp://localhost/b.mp3\n");
		}
		// Section 7 holds the data rows: import, database backup, database restore, settings
		// backup, settings restore and reset, in that order.
		type(row(7, 0), dir.getPath());
		assertEquals(dir.getPath() + "/Downloader.txt", row(7, 0).getSummary());
		pressButton(row(7, 0));
		assertTrue(toast(app.getString(R.string.s2402)));
		// Only the two addresses become downloads.
		assertEquals(2, DownloadStore.count());
		type(row(7, 1), dir.getPath());
		pressButton(row(7, 1));
		assertTrue(toast(app.getString(R.string.s2401)));
		assertTrue(new File(dir, "Downloader.db").length() > 0);
		// The list is copied before clear so the store is not read while it is being emptied.
		DownloadStore.clear(new ArrayList<>(DownloadStore.getAll()));
		assertEquals(0, DownloadStore.count());
		// Restore reads the database file the backup wrote, bringing back both downloads.
		pressButton(row(7, 2));
		assertTrue(toast(app.getString(R.string.s2402)));
		assertEquals("http://localhost/a.zip", DownloadStore.findByUrl("http://localhost/a.zip").url);
		assertEquals(2, DownloadStore.count());
	}

	@Test
	public void settingsBackupRestoreAndReset() throws Exception
	{
		open();
		File dir = app.getFilesDir();
		// Settings backup and restore both use the app's files folder.
		type(row(7, 3), dir.getPath());
		click(row("CATS_FLAG"));
		pressButton(row(7, 3));
		assertTrue(toast(app.getString(R.string.s2401)));
		click(row("CATS_FLAG"));
		// The flag is turned off after the backup, so a true value afterwards can only come from
		// the restore.
		assertFalse(Pref.categoriesFlag);
		pressButton(row(7, 4));
		assertTrue(toast(app.getString(R.string.s2402)));
		// The restore finishes later, hence the wait.
		assertTrue(waitFor(() -> Pref.categoriesFlag, 5000));
		assertEquals("true", stored("CATS_FLAG"));
		// Reset asks first; confirming removes the stored keys, shows the toast and closes the
		// screen.
		click(row(7, 5));
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("null", stored("CATS_FLAG"));
		assertTrue(toast(app.getString(R.string.s2402)));
		assertTrue(pref.isFinishing());
	}

	@Test
	public void dataFilesMissingSayFailed() throws Exception
	{
		open();
		// A folder that does not exist, so each data row reports failure.
		File missing = new File(app.getFilesDir(), "none");
		type(row(7, 0), missing.getPath());
		pressButton(row(7, 0));
		assertTrue(toast(app.getString(R.string.s2404)));
		type(row(7, 3), missing.getPath());
		pressButton(row(7, 3));
		assertTrue(toast(app.getString(R.string.s2403)));
		// The flag is on before the failed restore and stays on, and no downloads were added.
		click(row("CATS_FLAG"));
		pressButton(row(7, 4));
		assertTrue(toast(app.getString(R.string.s2404)));
		assertTrue(Pref.categoriesFlag);
		assertEquals(0, DownloadStore.count());
	}

	/** Picks the folder of that name in APath, opened by the download folder row, and comes back. */
	private void chooseFolder(String name)
	{
		// The folder row starts APath; Pref is paused while APath runs and resumed to take in the
		// new folder, as on a device.
		click(row("DOWN_DIRS"));
		screen.pause();
		APath path = Robolectric.buildActivity(APath.class, nextActivity()).setup().get();
		HelperScreensTest.tapFolder(path, name);
		path.findViewById(R.id.path_canc).performClick();
		screen.resume();
		idle();
	}

	@Test
	public void aRemovableFolderFromTheFolderRowBringsTheStorageWarning() throws Exception
	{
		open();
		File inner = new File(Pref.downloadDirs, "Inner");
		// Util.extraDir is static and shared between tests, so it is reset at the end.
		Util.extraDir = new File(inner, "Card").getPath();
		new File(Util.extraDir).mkdirs();
		chooseFolder("Inner");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Only the folder matching extraDir brings the storage warning; its parent does not.
		chooseFolder("Card");
		assertEquals(app.getString(R.string.s3601), alertMessage());
		Util.extraDir = "";
	}

	@Test
	public void sizeRowsRejectBadNumbers() throws Exception
	{
		open();
		// An empty size is stored as 512, and a timeout of 0 is shown with the new41 text.
		type(row("DOWN_MINSIZE_3GWF"), "");
		assertEquals("512", stored("DOWN_MINSIZE_3GWF"));
		type(row("DOWN_TIMEOUT_3GWF"), "0");
		assertEquals(app.getString(R.string.new41), row("DOWN_TIMEOUT_3GWF").getSummary());
	}

	@Test
	public void browserSettingsAreStoredForTheNextPage() throws Exception
	{
		open();
		// Both switches are stored and copied into Pref's fields at once; BROW_LEFT is not shown.
		click(row("BROW_JAVA"));
		click(row("BROW_DESK"));
		assertFalse(Pref.browserJava);
		assertTrue(Pref.browserDesktop);
		assertEquals(Arrays.asList("false", "true"), Arrays.asList(stored("BROW_JAVA"), stored("BROW_DESK")));
		assertNull(row("BROW_LEFT"));
	}

	@Test
	public void aboutShowsVersionAndOpensMailAndLinks() throws Exception
	{
		open();
		// Section 9 holds the about rows: the version, then mail at 4 and links at 5 and 6.
		assertEquals("1.0", row(9, 0).getSummary());
		click(row(9, 4));
		Intent mail = nextActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.fromParts("mailto", app.getString(R.string.act44), null), mail.getData());
		assertEquals(app.getString(R.string.app_name) + " 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		click(row(9, 5));
		// Links are opened later, so the test waits until an activity is queued and then reads its
		// address.
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		assertEquals(app.getString(R.string.act45), nextActivity().getDataString());
		click(row(9, 6));
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		assertEquals(app.getString(R.string.act46), nextActivity().getDataString());
	}
}
