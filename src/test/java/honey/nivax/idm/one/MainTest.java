/*
 * Robolectric tests that start the launcher activity Main on downloads created before it starts,
 * then drive its lists, drawer, menu, dialogs and ad rows as a user would, and check the settings
 * stored along the way. Each test resets Main's fields in reset, builds its DownloadItems with
 * item, then calls start, which launches Main and saves the controller and activity for later
 * lifecycle calls. Most helpers read views through the static Main.selectionSlots and
 * Main.drawerLayout, so they work only after start. Rows refresh on their own, so checks on list
 * contents go through assertRows, which waits first.
 */
package honey.nivax.idm.one;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.Segment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The download lists screen, started as the launcher starts it, on downloads put in the store. */
public class MainTest extends AppTest
{
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Kept so tests can pause, resume or destroy this same activity and then call start again for
	 * a second launch.
	 */
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void reset() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// These names go to the inherited clear by name, so a renamed field in Main has to be
		// renamed here too.
		clear(Main.class, "downloadCount", "itemListAdapter", "interstitialAd", "interstitialShown",
			"interstitialPending", "adRetried", "exitAfterAd", "handler");
		Main.lastOrientation = -1;
		// Preferences are read into Pref's fields only when Util.isReady says the app is not yet
		// set up.
		if (!Util.isReady(app)) Pref.applyPreferences();
	}

	private Main start()
	{
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume in turn, as a real launch does; idle then runs what
		// the activity posted while starting.
		controller = Robolectric.buildActivity(Main.class, launch).setup();
		idle();
		return main = controller.get();
	}

	/** A download as the editor adds it, with its status, size and downloaded bytes. */
	private static DownloadItem item(String name, int status, long size, long done)
	{
		// The file name is also the URL's last segment, and each item has exactly one segment
		// whose position is the number of downloaded bytes.
		DownloadItem item = new DownloadItem("http://127.0.0.1/" + name, name);
		item.status = status;
		item.totalSize = size;
		Segment segment = new Segment();
		segment.position = done;
		item.segments.addSegment(segment);
		return item;
	}

	/**
	 * Gives the child view at that index among the rows the list has laid out, which is not the
	 * same as an adapter position once the list scrolls.
	 */
	private static View row(int page, int index)
	{
		return Main.selectionSlots[page].listView.getChildAt(index);
	}

	private static List<String> rows(int page)
	{
		List<String> names = new ArrayList<>();
		ListView list = Main.selectionSlots[page].listView;
		for (int i = 0; i < list.getChildCount(); i++)
		{
			// Skips children that have no name field, so only download rows are counted.
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.textView1);
			if (name != null) names.add(name.getText().toString());
		}
		return names;
	}

	/** Waits for the list's live refresh to show these rows, in this order. */
	private static void assertRows(int page, String... names) throws Exception
	{
		// The condition is checked again after the wait so that a timeout fails with both the
		// expected and the actual row lists in the message.
		waitFor(() -> Main.selectionSlots[page] != null && rows(page).equals(Arrays.asList(names)), 5000);
		assertEquals(Arrays.asList(names), rows(page));
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int icon(View parent, int id)
	{
		// Returns the drawable resource the icon was built from, which can be compared to
		// R.drawable ids.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The tab titles that the pager's strip shows. */
	private String tabs()
	{
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.pager_title);
		String titles = "";
		// Each title is followed by a bar; on the first page the first text child of the strip is
		// blank, so the expected strings start with a bar.
		for (int i = 0; i < strip.getChildCount(); i++)
			if (strip.getChildAt(i) instanceof TextView) titles += ((TextView) strip.getChildAt(i)).getText() + "|";
		return titles;
	}

	/** Taps a drawer group's title, then returns the view of its child row. */
	private View drawerChild(int group, int child)
	{
		ExpandableListView list = main.drawerList;
		// A collapsed group has no child views, so its header is tapped first to expand it.
		if (!list.isGroupExpanded(group))
		{
			// The flat position counts headers and children together; subtracting the first
			// visible position turns it into an index among the laid-out children.
			int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
			list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
		}
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// Scrolls the child into view, and idle lets the layout run before the view is read.
		list.setSelection(flat);
		idle();
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** Taps a seek bar where the given share of its width lies, as a finger does. */
	private static void tap(SeekBar bar, float share)
	{
		// The touch point lies inside the track between the paddings; for example, width 200 with
		// 10 of padding on each side and share 0.5 gives x = 10 + 0.5 × 180 = 100, while share 0
		// and 1 hit the two ends.
		float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		// A down and an up at the same x, 50 ms apart, is a tap; the seek bar moves to that point
		// and reports it as a change from the user.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** Turns settings on as the settings screen stores them, then the app reads them anew. */
	private void choose(String... keys)
	{
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : keys) editor.putBoolean(key, true);
		editor.commit();
		// Writing the keys alone changes nothing the app shows, since the app reads them from
		// Pref's fields.
		Pref.applyPreferences();
	}

	/** Taps an item of the action bar's menu, which the user sees only while it is visible. */
	private void clickMenu(int id)
	{
		// Fails the test if the item is hidden, so a test cannot tap an action the user could not
		// reach.
		assertTrue(menu().findItem(id).isVisible());
		menu().performIdentifierAction(id, 0);
		idle();
	}

	private Menu menu()
	{
		return toolbar().getMenu();
	}

	private Toolbar toolbar()
	{
		// The action bar here is the support Toolbar set up by appcompat, found by its appcompat
		// id.
		return (Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar);
	}

	private boolean drawerOpen()
	{
		return Main.drawerLayout.isDrawerOpen(Main.drawerRelative);
	}

	/** Lets a second pass frame by frame, each drawn as the display draws it. */
	private void frames()
	{
		// Sixty steps of 16 ms come to about one second, enough for the drawer's slide to finish;
		// drawing on each step moves the animations on as a display does.
		View decor = main.getWindow().getDecorView();
		android.graphics.Canvas canvas = new android.graphics.Canvas(
			android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++)
		{
			later(16);
			decor.draw(canvas);
		}
	}

	/**
	 * Each call removes the intent it returns from the queue, so two calls in a row give two
	 * different starts.
	 */
	private Intent nextStarted()
	{
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void opensUnderTheChosenThemeAndRestartsOnAThemeChange() throws Exception
	{
		// COLR_THEM_2 "0" gives the light theme, and the sort and list type are read at start; the
		// title checked next comes from that stored type.
		prefs.edit().putString("COLR_THEM_2", "0").putInt("ACT_SORT", 1).putInt("ACT_TYPE", 4).commit();
		start();
		assertEquals(R.style.ThemeLight, (int) shadowOf(main).callGetThemeResId());
		assertEquals(Util.getString(R.string.s2754), main.getSupportActionBar().getTitle());

		prefs.edit().putString("COLR_THEM_2", "1").commit();
		Pref.applyPreferences();
		// A resume after the theme changed makes Main finish and start itself again without an
		// animation, while the stored sort and type stay as they were.
		controller.pause().resume();
		assertTrue(main.isFinishing());
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(Main.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
		assertEquals(1, Main.sortMode);
		assertEquals(4, prefs.getInt("ACT_TYPE", 0));
	}

	@Test
	public void showsBothListsWithLiveRows() throws Exception
	{
		// Status 1 puts this item on the first page; 1024 of 4096 bytes is a quarter done.
		DownloadItem running = item("movie.mp4", 1, 4096, 1024);
		running.speed = 2048;
		running.elapsedMillis = 2000;
		running.remainingTime = 6000;
		item("song.mp3", 2, 2048, 2048).elapsedMillis = 65000;
		item("bad.zip", 4, 0, 0).statusText = "HTTP 404";
		start();

		// Statuses 0 and 1 are listed on page 0, and 2 and 4 on page 1, each in the order the
		// items were added.
		assertRows(0, "movie.mp4");
		assertRows(1, "song.mp3", "bad.zip");
		// The tab titles carry the count of each list: one running item, one finished and one
		// failed.
		assertEquals("|" + Util.getString(R.string.s3021) + " (1)|" + Util.getString(R.string.s3022) + " (2)|", tabs());
		View row = row(0, 0);
		// Row texts are the downloaded and total size, the speed per second, and elapsed and
		// remaining time as minutes:seconds, so 2000 ms and 6000 ms give 0:02/0:06 and 65000 ms
		// gives 1:05.
		assertEquals("1.0 KB/4.0 KB", text(row, R.id.textView2));
		assertEquals("2.0 KB/s", text(row, R.id.textView3));
		assertEquals("0:02/0:06", text(row, R.id.textView4));
		assertEquals(R.drawable.ext_video, icon(row, R.id.imageView02));
		assertEquals(R.drawable.stat_start, icon(row, R.id.imageView01));
		// The progress bar is a bitmap; at a quarter done, the pixel at one eighth of its width
		// has the progress colour and the pixel at its middle has the background colour.
		android.graphics.Bitmap bar = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.progressBar1)).getDrawable()).getBitmap();
		assertEquals(Pref.progressColor, bar.getPixel(ItemHolder.barWidth / 8, 0));
		assertEquals(Pref.backColor, bar.getPixel(ItemHolder.barWidth / 2, 0));
		View done = row(1, 0);
		assertEquals("2.0 KB", text(done, R.id.textView2));
		assertEquals("1:05", text(done, R.id.textView4));
		assertEquals(R.drawable.stat_full, icon(done, R.id.imageView01));
		assertEquals("HTTP 404", text(row(1, 1), R.id.textView3));
		assertEquals(R.drawable.stat_error, icon(row(1, 1), R.id.imageView01));

		// Downloaded bytes are the sum of the segment positions, so a second segment at 2048
		// raises the row from 1024 to 3072 bytes, shown as 3.0 KB.
		Segment more = new Segment();
		more.position = 2048;
		running.segments.addSegment(more);
		item("new.txt", 0, 0, 0);
		assertRows(0, "movie.mp4", "new.txt");
		assertEquals("3.0 KB/4.0 KB", text(row(0, 0), R.id.textView2));
		// A status change alone moves the row to the finished list, where it comes first.
		running.status = 2;
		assertRows(0, "new.txt");
		assertRows(1, "movie.mp4", "song.mp3", "bad.zip");
	}

	@Test
	public void filtersByFileTypeFromTheDrawer() throws Exception
	{
		item("a.zip", 0, 0, 0);
		item("b.mp3", 0, 0, 0);
		item("c.mp3", 0, 0, 0);
		item("d.mp3", 2, 0, 0);
		start();
		assertRows(0, "a.zip", "b.mp3", "c.mp3");

		// Child 5 of group 0 is the music type; tapping it keeps the title but shows only .mp3
		// items on both pages.
		View music = drawerChild(0, 5);
		main.drawerList.performItemClick(music, main.drawerList.getPositionForView(music), 5);
		idle();
		assertEquals(Util.getString(R.string.s2754), main.getSupportActionBar().getTitle());
		assertRows(0, "b.mp3", "c.mp3");
		assertRows(1, "d.mp3");
		assertEquals("|" + Util.getString(R.string.s3021) + " (2)|" + Util.getString(R.string.s3022) + " (1)|", tabs());
		// The type counts cover all stored items whatever the filter: 3 archives (including the
		// finished one), 1 item of child 2's type and 2 music items.
		assertEquals("3", text(drawerChild(0, 0), R.id.child_count));
		assertEquals("1", text(drawerChild(0, 2), R.id.child_count));
		assertEquals("2", text(drawerChild(0, 5), R.id.child_count));
		// A type with no items hides its count.
		assertEquals(View.GONE, drawerChild(0, 3).findViewById(R.id.child_count).getVisibility());
	}

	@Test
	public void sortsInSixOrders() throws Exception
	{
		// Sizes are 300, 100 and 200 bytes and the items were added in the order b, A, c, which
		// the time orders follow.
		item("b.bin", 0, 300, 30);
		item("A.bin", 0, 100, 50);
		item("c.bin", 0, 200, 180);
		start();
		assertRows(0, "b.bin", "A.bin", "c.bin");

		// The buttons and the expected orders are paired by index, so both arrays must stay in the
		// same order.
		int[] buttons = {R.id.sort_name_down, R.id.sort_name_up, R.id.sort_size_down, R.id.sort_size_up,
			R.id.sort_time_down, R.id.sort_time_up};
		// By name A comes before b and c; by size, 300 > 200 > 100 gives b, c, A.
		String[][] orders = {{"A.bin", "b.bin", "c.bin"}, {"c.bin", "b.bin", "A.bin"}, {"b.bin", "c.bin", "A.bin"},
			{"A.bin", "c.bin", "b.bin"}, {"b.bin", "A.bin", "c.bin"}, {"c.bin", "A.bin", "b.bin"}};
		for (int i = 0; i < buttons.length; i++)
		{
			drawerChild(1, 0).findViewById(buttons[i]).performClick();
			assertRows(0, orders[i]);
		}
		// The last sort chosen, index 5, is stored as ACT_SORT when the activity pauses.
		controller.pause();
		assertEquals(5, prefs.getInt("ACT_SORT", -1));
	}

	@Test
	public void drawerDownloadControlsAreStoredAndApplied() throws Exception
	{
		// Three downloads at once lets both running items run; the drawer shows that limit.
		Pref.setLoads(3);
		item("a.zip", 1, 0, 0);
		item("b.zip", 1, 0, 0);
		start();
		assertRows(0, "a.zip", "b.zip");
		View controls = drawerChild(2, 0);
		assertEquals("3", text(controls, R.id.count_loads));

		// The far left of each bar stores the smallest value: 1 download at a time, and for speed
		// 16 shown as 1.0 KB/s; the far right of the threads bar stores 9.
		tap((SeekBar) controls.findViewById(R.id.seekbar_loads), 0);
		assertEquals(1, prefs.getInt("DOWN_LOADS_3GWF", 0));
		assertEquals("1", text(controls, R.id.count_loads));
		// With a limit of 1, the second running item is paused and its row says so once the list
		// refreshes.
		waitFor(() -> icon(row(0, 1), R.id.imageView01) == R.drawable.stat_pause, 3000);
		assertEquals(Util.getString(R.string.down10), text(row(0, 1), R.id.textView3));
		tap((SeekBar) controls.findViewById(R.id.seekbar_threads), 1);
		assertEquals(9, prefs.getInt("DOWN_THREADS_3GWF", 0));
		assertEquals("9", text(controls, R.id.count_threads));
		tap((SeekBar) controls.findViewById(R.id.seekbar_speed), 0);
		assertEquals(16, prefs.getInt("_DOWN_SPEED_3GWF", 0));
		assertEquals("1.0 KB/s", text(controls, R.id.count_speed));

		// check_count1 turns on DOWN_ALGORITM_3GWF, stored as the string "1", and its label
		// changes to the on text.
		controls.findViewById(R.id.check_count1).performClick();
		assertEquals("1", prefs.getString("DOWN_ALGORITM_3GWF", ""));
		assertEquals(Util.getString(R.string.s3346), text(controls, R.id.check_count1));
		controls.findViewById(R.id.check_count7).performClick();
		assertTrue(prefs.getBoolean("DOWN_RESTART", false));

		assertEquals(Pref.downloadDirs, text(controls, R.id.path_folder));
		String movies = Pref.downloadDirs + "/Movies";
		new java.io.File(movies).mkdirs();
		controls.findViewById(R.id.click_folder).performClick();
		// The folder row starts APath; the test runs that activity itself, picks Movies and
		// confirms with path_canc.
		APath chooser = Robolectric.buildActivity(APath.class, nextStarted()).setup().get();
		idle();
		HelperScreensTest.tapFolder(chooser, "Movies");
		chooser.findViewById(R.id.path_canc).performClick();
		assertEquals(movies, prefs.getString("DOWN_DIRS", ""));
		// The drawer row is looked up again because the drawer can rebuild its child views when
		// the folder changes.
		waitFor(() -> movies.equals(text(drawerChild(2, 0), R.id.path_folder)), 3000);
		assertEquals(movies, text(drawerChild(2, 0), R.id.path_folder));
	}

	@Test
	public void drawerSwitchesAreStored() throws Exception
	{
		// Set so the test can see that one of these switches clears it.
		Back.started = true;
		start();
		View switches = drawerChild(3, 0);
		int[] ids = {R.id.check_count2, R.id.check_count3, R.id.check_count4, R.id.check_count5, R.id.check_count6,
			R.id.check_count8};
		String[] keys = {"WIFI_FLAG", "NOTE_FLAG", "TOPW_FLAG", "SCHD_FLAG", "CATS_FLAG", "NOTE_MESS"};
		for (int i = 0; i < ids.length; i++)
		{
			// Only the last switch, NOTE_MESS, starts on; each of the others starts off, and each
			// click flips the stored value and the label.
			boolean was = i == 5;
			assertEquals(Util.getString(was ? R.string.s3346 : R.string.s3347), text(switches, ids[i]));
			switches.findViewById(ids[i]).performClick();
			assertEquals(keys[i], !was, prefs.getBoolean(keys[i], was));
			assertEquals(Util.getString(was ? R.string.s3347 : R.string.s3346), text(switches, ids[i]));
		}
		assertTrue(Pref.wifiFlag && Pref.noteFlag && Pref.topWindowFlag && Pref.scheduleFlag && Pref.categoriesFlag);
		assertFalse(Back.started || Pref.noteMessage);

		// A notification posted under the item's id, then turning notifications off again, must
		// leave the notification manager empty.
		DownloadItem item = item("a.zip", 0, 0, 0);
		android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService("notification");
		manager.notify(item.notificationId, new android.app.Notification());
		switches.findViewById(R.id.check_count3).performClick();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void searchFiltersTheList() throws Exception
	{
		// COLR_BUTT1 puts the search action in the action bar menu, which clickMenu checks.
		choose("COLR_BUTT1");
		item("Report.pdf", 0, 0, 0);
		item("song.mp3", 0, 0, 0);
		item("report2.txt", 0, 0, 0);
		start();
		assertRows(0, "Report.pdf", "song.mp3", "report2.txt");
		// Lets the toolbar be laid out and drawn before its menu is used.
		frames();
		clickMenu(R.id.menu_search);
		assertFalse(menu().findItem(R.id.menu_add).isVisible());
		((SearchView) MenuItemCompat.getActionView(menu().findItem(R.id.menu_search))).setQuery("REPORT", false);
		// Matching ignores case, so REPORT finds Report.pdf and report2.txt, and the add action
		// stays hidden while the search is open.
		assertRows(0, "Report.pdf", "report2.txt");
		// Closing the search view brings back every row and the add action.
		menu().findItem(R.id.menu_search).collapseActionView();
		assertRows(0, "Report.pdf", "song.mp3", "report2.txt");
		assertTrue(menu().findItem(R.id.menu_add).isVisible());
	}

	@Test
	public void exitAsksWhileDownloadsRunThenStopsTheServiceAndCloses() throws Exception
	{
		// A running item makes the exit button ask before closing.
		item("a.zip", 1, 0, 0);
		start();
		main.findViewById(R.id.footer_exit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(Util.getString(R.string.s3581), text(dialog.getWindow().getDecorView(), R.id.dialog_text));
		// Cancel closes the dialog and keeps Main open; okay finishes Main and stops the Back
		// service.
		dialog.findViewById(R.id.dialog_canc).performClick();
		later(100);
		assertFalse(dialog.isShowing() || main.isFinishing());

		main.findViewById(R.id.footer_exit).performClick();
		dialog = ShadowDialog.getLatestDialog();

		dialog.findViewById(R.id.dialog_okay).performClick();
		later(100);
		assertTrue(main.isFinishing());
		assertFalse(dialog.isShowing());
		assertEquals(Back.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void menuExitWithoutDownloadsClosesAtOnce() throws Exception
	{
		// COLR_BUTT6 shows the exit action in the menu; with no stored downloads, exit closes
		// without a dialog.
		choose("COLR_BUTT6");
		start();
		clickMenu(R.id.menu_exit);
		later(100);
		assertTrue(main.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void footerMenuAndMenuKeyOpenTheOtherScreensAndTheDrawer() throws Exception
	{
		// Turns on the footer and menu options used below; the drawer is open after the first
		// start.
		choose("COLR_BUTT4", "COLR_BUTT5");
		start();
		frames();
		assertTrue(drawerOpen());
		main.findViewById(R.id.footer_web).performClick();
		Intent web = nextStarted();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals(1, web.getIntExtra("ModeW", 0));
		main.findViewById(R.id.footer_pref).performClick();
		assertEquals(Pref.class.getName(), nextStarted().getComponent().getClassName());
		// Opening settings from the footer closes the drawer.
		frames();
		assertFalse(drawerOpen());

		clickMenu(R.id.menu_web);
		assertEquals(Web.class.getName(), nextStarted().getComponent().getClassName());
		clickMenu(R.id.menu_pref);
		assertEquals(Pref.class.getName(), nextStarted().getComponent().getClassName());
		// The menu key opens the drawer when it is closed and closes it when it is open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		frames();
		assertTrue(drawerOpen());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		frames();
		assertFalse(drawerOpen());
		// The toolbar's image button is the drawer toggle; it opens the drawer with group 0
		// expanded.
		for (int i = 0; i < toolbar().getChildCount(); i++)
			if (toolbar().getChildAt(i) instanceof android.widget.ImageButton) toolbar().getChildAt(i).performClick();
		frames();
		assertTrue(drawerOpen() && main.drawerList.isGroupExpanded(0));

		// A second launch does not open the drawer again.
		controller.pause().stop().destroy();
		start();
		frames();
		assertFalse(drawerOpen());
	}

	@Test
	public void serviceEndsRaiseTheCountersUntilMainAsksForARating() throws Exception
	{
		// lastUpdateTime is the install or update time that the counters are compared with.
		android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.lastUpdateTime = System.currentTimeMillis();
		// Each end of the Back service raises RATE_APP4 by one while the update is recent.
		for (int i = 0; i < 2; i++) Robolectric.buildService(Back.class).create().destroy();
		assertEquals(2, prefs.getInt("RATE_APP4", 0));
		// Six days after the update, one more service end brings RATE_APP4 to 8 and RATE_ADS8 to
		// 3.
		info.lastUpdateTime -= 6 * 86400000L;
		Robolectric.buildService(Back.class).create().destroy();
		assertEquals(8, prefs.getInt("RATE_APP4", 0));
		assertEquals(3, prefs.getInt("RATE_ADS8", 0));

		// At 8, starting Main shows the rating dialog and raises the counter to 9.
		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(9, prefs.getInt("RATE_APP4", 0));
		((RatingBar) dialog.findViewById(R.id.rate_bar)).setRating(5);
		// A five-star rating closes the dialog, stores 5 and then opens the act45 address; the
		// open is awaited because it comes later.
		later(100);
		assertFalse(dialog.isShowing());
		assertEquals(5f, prefs.getFloat("MAIN_APP", 0), 0);
		Intent[] link = new Intent[1];
		assertTrue(waitFor(() -> (link[0] = nextStarted()) != null, 3000));
		assertEquals(Util.getString(R.string.act45), link[0].getDataString());
	}

	@Test
	public void aLowRatingOpensNothingAndThePromptComesOnce() throws Exception
	{
		// Setting the counter to 8 is enough for the next start to show the prompt.
		Pref.setRateApp(8);
		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.rate_bar)).setRating(2);
		// The real-time sleep and the clock step let any delayed action run, so the null check
		// after it shows that a two-star rating opens nothing.
		Thread.sleep(300);
		later(100);
		assertFalse(dialog.isShowing());
		assertEquals(2f, prefs.getFloat("MAIN_APP", 0), 0);
		assertNull(nextStarted());
		// On a second launch the latest dialog is still the same object, so no new prompt was
		// made.
		controller.pause().stop().destroy();
		start();
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void bannerAndInterstitialEachRetryOnceAgainstTheStandIns() throws Exception
	{
		// The install stamp is set nine hours back and the rating counter past the prompt, so this
		// start shows ads rather than the rating dialog.
		prefs.edit().putLong("MAIN_EVERY", System.currentTimeMillis() - 9 * 3600000L).commit();
		Pref.setRateApp(9);
		item("a.zip", 2, 0, 0);
		start();
		// The banner exists after one second and has not yet retried; by five seconds its single
		// retry has run.
		later(1000);
		assertNotNull(main.adView);
		assertFalse(main.bannerRetried);
		later(4000);
		assertTrue(main.bannerRetried);
		assertNotNull(Main.interstitialAd);
		assertFalse(Main.adRetried);
		// By fourteen seconds the interstitial has retried once, and the ad layout is hidden.
		later(9000);
		assertTrue(Main.adRetried);
		assertEquals(View.GONE, main.adLayout.getVisibility());
	}

	@Test
	public void firstStartStampsTheInstallAndTheAdRowRecordsItsTaps() throws Exception
	{
		// At 5 the ad row is shown on this start.
		Pref.setRateAds(5);
		start();
		assertTrue(prefs.getLong("MAIN_EVERY", 0) > 0);
		View ads = main.findViewById(R.id.footer_ads);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// Tapping the row stores MAIN_ADS1, sets RATE_ADS8 to 9 and shows a toast ending in the
		// act46 text.
		ads.performClick();
		idle();
		assertTrue(prefs.getBoolean("MAIN_ADS1", false));
		assertEquals(9, prefs.getInt("RATE_ADS8", 0));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Util.getString(R.string.act46)));
		// The close button hides the row.
		ads.findViewById(R.id.ads_close).performClick();
		assertEquals(View.GONE, ads.getVisibility());
	}
}
