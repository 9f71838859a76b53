/*
 * Drives downloads end to end against a TestServer on loopback that serves files at set speeds,
 * with Main and the service Back built by Robolectric. Helpers tap rows, press menu items, answer
 * dialogs and wait on an item's status while the main looper runs. Service starts the app asks for
 * do not run by themselves: deliverStart or startAt hands each one to Back. Each test stores
 * settings through prefs, then checks the saved bytes, the Range header the server last saw, the
 * list order or the notification.
 */
package honey.nivax.idm.one;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloads run from Main's list and the service Back, on files served on loopback (issue 11). */
public class DownloadTest extends AppTest
{
	/**
	 * server is new for each test and stopped in tearDown; back stays null until the first command
	 * builds the service.
	 */
	TestServer server;
	Main main;
	ServiceController<Back> back;

	@Before
	public void setUp() throws Exception
	{
		server = new TestServer();
		back = null;
	}

	@After
	public void tearDown()
	{
		// Every download is paused so no thread keeps writing into the next test, and extraDir, a
		// static that the card dialog sets, is reset.
		DownloadStore.pauseAll();
		Util.extraDir = "";
		server.stop();
	}

	/** Stores settings as the settings screen would, then loads them as the app's start does. */
	static void prefs(Object... pairs)
	{
		settings(pairs);
		// LEFT_MENU is written after the caller's pairs, so every test runs with it false.
		settings("LEFT_MENU", false);
		Pref.applyPreferences();
	}

	/** A file on the server, served at bytesPerSecond (0: at once), and its download in the list. */
	DownloadItem item(String name, int size, int bytesPerSecond)
	{
		// Constructing the item is what puts it into DownloadStore's list; the tests find it there
		// with no other call.
		server.put("/" + name, TestServer.data(size), null).bytesPerSecond = bytesPerSecond;
		return new DownloadItem(server.url("/" + name), name);
	}

	void startMain() throws Exception
	{
		// The adapter is set only later, so the wait runs the main looper until it exists.
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(waitFor(() -> Main.itemListAdapter != null, 5000));
	}

	/** The system's part of a service start: Back is created once, then gets each start command. */
	void command(Intent intent)
	{
		// The first start builds and creates Back with start id 1; later ones reuse that service
		// with id 2, as a running service is not created again.
		if (back == null) back = Robolectric.buildService(Back.class, intent).create().startCommand(0, 1);
		else back.withIntent(intent).startCommand(0, 2);
	}

	/** Delivers the service start the app asked for. */
	void deliverStart()
	{
		// Takes the oldest start the app queued; null means none was asked for and fails the test.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(intent);
		command(intent);
	}

	ListView list(final int page, final DownloadItem item) throws Exception
	{
		// Moves the pager unless fullMode already equals the page; the row may appear later, so it
		// waits up to 3 s.
		if (Main.fullMode != page) main.viewPager.setCurrentItem(page, false);
		final ListView list = Main.selectionSlots[page].listView;
		assertTrue(waitFor(() -> find(list, item) != -1, 3000));
		return list;
	}

	static int find(ListView list, DownloadItem item)
	{
		// Matches by identity, so only this exact object counts; -1 when it is not listed.
		for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i) == item) return i;
		return -1;
	}

	void tap(int page, DownloadItem item) throws Exception
	{
		ListView list = list(page, item);
		list.performItemClick(null, find(list, item), 0);
		idle();
	}

	void longPress(int page, DownloadItem item) throws Exception
	{
		ListView list = list(page, item);
		// The listener gets a null view, so it must work from the position alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, find(list, item), 0);
		idle();
	}

	static void menu(int id)
	{
		Main.actionMode.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	/** Clicks a button of the confirmation dialog on screen. */
	static void answer(int button)
	{
		// getLatestDialog is the most recently shown dialog, so answer must follow the action that
		// opened it.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	static boolean ends(DownloadItem item, int status) throws Exception
	{
		// Waits up to 15 s; false lets the assertion fail instead of hanging.
		return waitFor(() -> item.status == status, 15000);
	}

	static void assertBytes(DownloadItem item, int size) throws Exception
	{
		// TestServer.data(size) is the served content, so any missing, extra or shifted byte
		// fails.
		assertArrayEquals(TestServer.data(size), Files.readAllBytes(new File(item.path).toPath()));
	}

	static long paused(DownloadItem item) throws Exception
	{
		// The worker must end within 5 s of the pause; only then is the byte count settled enough
		// to compare with the next Range header.
		item.thread.join(5000);
		assertFalse(item.thread.isAlive());
		return item.segments.getDownloadedBytes();
	}

	String range(String name)
	{
		// The header map's keys are lower case.
		return server.lastHeaders.get("/" + name).get("range");
	}

	@Test
	public void rowTapStartsPausesResumesAndOpens() throws Exception
	{
		prefs();
		// 300000 bytes at 150000 per second take about two seconds, leaving time to pause after
		// 60000.
		DownloadItem item = item("a.bin", 300000, 150000);
		startMain();
		tap(0, item);
		deliverStart();
		assertTrue(waitFor(() -> item.segments.getDownloadedBytes() > 60000, 5000));
		tap(0, item);
		long at = paused(item);
		assertEquals(0, item.status);
		assertTrue(at < 300000);
		tap(0, item);
		deliverStart();
		assertTrue(ends(item, 2));
		// The resumed request asks only for what the pause left, e.g. bytes=61440- if 61440 bytes
		// had arrived.
		assertEquals("bytes=" + at + "-", range("a.bin"));
		assertBytes(item, 300000);
		// The finished row is found on page 1, and tapping it opens the file in a VIEW intent.
		tap(1, item);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(item.path)), view.getData());
	}

	@Test
	public void rowTapAsksBeforeStoppingASinglePartAndOffersTheCardAfterAccessDenied() throws Exception
	{
		prefs();
		DownloadItem single = item("s.bin", 200000, 100000);
		// With ranges off the download runs as one part, as maxSegments of 1 confirms.
		server.resources.get("/s.bin").ranges = false;
		startMain();
		tap(0, single);
		deliverStart();
		assertTrue(waitFor(() -> single.segments.getDownloadedBytes() > 20000, 5000));
		assertEquals(1, single.maxSegments);
		// Stopping a one-part download asks first: status stays 1 until okay is pressed.
		tap(0, single);
		assertEquals(1, single.status);
		answer(R.id.dialog_okay);
		paused(single);
		server.resources.get("/s.bin").bytesPerSecond = 0;
		tap(0, single);
		deliverStart();
		assertTrue(ends(single, 2));
		assertBytes(single, 200000);

		final File card = new File(Pref.downloadDirs, "card");
		// Wraps the context so getExternalFilesDirs reports a second folder, card under the
		// download folder, which the dialog below offers.
		Util.appContext = new ContextWrapper(Util.appContext)
		{
			@Override
			public File[] getExternalFilesDirs(String type)
			{
				return new File[] {getExternalFilesDir(type), card};
			}
		};
		DownloadItem denied = item("d.bin", 1000, 0);
		// Status 4 with the s3431 text is the state whose tap offers the card folder.
		denied.status = 4;
		denied.statusText = Util.getString(R.string.s3431);
		tap(1, denied);
		answer(R.id.dialog_okay);
		// Accepting stores the card path in DOWN_DIRS and Util.extraDir and asks Back to start, so
		// the file lands under the card.
		assertEquals(Util.extraDir, PreferenceManager.getDefaultSharedPreferences(Util.appContext).getString("DOWN_DIRS", ""));
		assertEquals(card.getPath(), Util.extraDir);
		deliverStart();
		assertTrue(ends(denied, 2));
		assertTrue(denied.path.startsWith(Util.extraDir));
		assertBytes(denied, 1000);
	}

	@Test
	public void selectionMovesSelectsAndEdits() throws Exception
	{
		prefs();
		DownloadItem a = item("a.bin", 10, 0), b = item("b.bin", 10, 0), c = item("c.bin", 10, 0);
		startMain();
		longPress(0, c);
		assertNotNull(Main.actionMode);
		menu(R.id.menu_up);
		assertEquals(Arrays.asList(a, c, b), DownloadStore.getList(0, 7));
		menu(R.id.menu_begin);
		assertEquals(Arrays.asList(c, a, b), DownloadStore.getList(0, 7));
		menu(R.id.menu_theend);
		assertEquals(Arrays.asList(a, b, c), DownloadStore.getList(0, 7));
		// Invert moves the selection from c to a and b; moving both down puts c first: [c, a, b].
		menu(R.id.menu_invert);
		menu(R.id.menu_down);
		assertEquals(Arrays.asList(c, a, b), DownloadStore.getList(0, 7));
		menu(R.id.menu_select);
		assertEquals(3, Main.selectedItems.size());
		// With all three selected, inverting leaves none, which ends the action mode.
		menu(R.id.menu_invert);
		assertNull(Main.actionMode);
		longPress(0, b);
		main.onBackPressed();
		assertTrue(Main.selectedItems.isEmpty());
		assertNull(Main.actionMode);

		longPress(0, a);
		menu(R.id.menu_edit);
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AEditor.class.getName(), edit.getComponent().getClassName());
		// The editor gets the item's list position as the pos extra.
		assertEquals(DownloadStore.indexOf(a), edit.getIntExtra("pos", -1));
		// With status 3 the edit button shows a toast and opens no editor.
		b.status = 3;
		longPress(0, b);
		Main.contextLayout.findViewById(R.id.contex_edit).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Util.getString(R.string.new20)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void contextBarRemovesKeepingOrDeletingFilesAndDownloadsAnew() throws Exception
	{
		prefs();
		// Three finished downloads whose 5000-byte files already exist, so they sit on page 1.
		DownloadItem[] done = {item("x.bin", 5000, 0), item("y.bin", 5000, 0), item("z.bin", 5000, 0)};
		File dir = new File(Pref.downloadDirs);
		dir.mkdirs();
		for (DownloadItem item : done)
		{
			item.status = 2;
			item.path = new File(dir, item.fileName).getPath();
			Files.write(new File(item.path).toPath(), new byte[5000]);
		}
		startMain();
		longPress(1, done[0]);
		Main.contextLayout.findViewById(R.id.contex_remove).performClick();
		// dialog_load removes the entry and keeps its file; dialog_okay below also deletes the
		// file.
		answer(R.id.dialog_load);
		assertEquals(-1, DownloadStore.indexOf(done[0]));
		assertTrue(new File(done[0].path).exists());
		longPress(1, done[1]);
		Main.contextLayout.findViewById(R.id.contex_remove).performClick();
		answer(R.id.dialog_okay);
		assertEquals(-1, DownloadStore.indexOf(done[1]));
		assertFalse(new File(done[1].path).exists());
		assertNull(Main.actionMode);

		longPress(1, done[2]);
		Main.contextLayout.findViewById(R.id.contex_anew).performClick();
		// The service start may be asked for after the click returns, so it is awaited before
		// delivery.
		answer(R.id.dialog_okay);
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 5000));
		deliverStart();
		// totalSize is checked too, since status was already 2 before the new download began.
		assertTrue(waitFor(() -> done[2].status == 2 && done[2].totalSize != 0, 15000));
		paused(done[2]);
		assertBytes(done[2], 5000);
		// Reloading from storage finds one entry: the two removed ones are gone from the saved
		// list as well.
		DownloadStore.load();
		assertEquals(1, DownloadStore.count());
	}

	/** Edits the finished download from the context bar: a new name, and the folder picked in APath if one is given. */
	void edit(DownloadItem item, String name, String folder) throws Exception
	{
		longPress(1, item);
		Main.contextLayout.findViewById(R.id.contex_edit).performClick();
		idle();
		// The editor activity is built from the intent the edit click queued.
		AEditor editor = Robolectric.buildActivity(AEditor.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		if (folder != null) EditorTest.pickFolder(editor, folder);
		AEditor.nameEdit.setText(name);
		editor.findViewById(R.id.edit_canc).performClick();
		idle();
		// The wait ends once stage is -1 and the path ends with folder and name; "../" is dropped,
		// so "../Kept" matches a path ending in Kept/four-b.bin.
		assertTrue(waitFor(() -> item.stage == -1 && item.path.endsWith((folder == null ? "" : folder.replace("../", "")) + "/" + name), 5000));
	}

	@Test
	public void editingADownloadOfTheDefaultFolderRenamesAndMovesItsFile() throws Exception
	{
		prefs();
		DownloadItem renamed = item("r.bin", 3000, 0), moved = item("m.bin", 3000, 0);
		// start runs the download without Main or Back; paused waits for its thread before the
		// file is edited.
		renamed.start();
		assertTrue(ends(renamed, 2));
		paused(renamed);
		moved.start();
		assertTrue(ends(moved, 2));
		paused(moved);
		File folder = new File(renamed.path).getParentFile();
		new File(Pref.downloadDirs, "sub").mkdirs();
		startMain();
		edit(renamed, "r2.bin", null);
		assertEquals(new File(folder, "r2.bin").getPath(), renamed.path);
		assertFalse(new File(folder, "r.bin").exists());
		assertBytes(renamed, 3000);

		// A folder picked in the editor moves the file beneath the download folder, here
		// sub/m2.bin.
		edit(moved, "m2.bin", "sub");
		assertEquals(new File(Pref.downloadDirs, "sub/m2.bin").getPath(), moved.path);
		assertFalse(new File(folder, "m.bin").exists());
		assertBytes(moved, 3000);
		tap(1, moved);
		assertEquals(Uri.fromFile(new File(moved.path)), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
	}

	@Test
	public void aChosenFolderDownloadRenamedThenMovedTakesItsFileAlong() throws Exception
	{
		prefs();
		DownloadItem item = item("four.bin", 3000, 0);
		// savePath puts the file in First, its own folder under the download folder.
		item.savePath = new File(Pref.downloadDirs, "First/four.bin").getPath();
		item.start();
		assertTrue(ends(item, 2));
		paused(item);
		new File(Pref.downloadDirs, "Kept").mkdirs();
		startMain();
		edit(item, "four-b.bin", null);
		// "../Kept" is one level up from First; the file keeps the name from the first edit.
		edit(item, "four-b.bin", "../Kept");
		assertEquals(new File(Pref.downloadDirs, "Kept/four-b.bin").getPath(), item.path);
		assertFalse(new File(Pref.downloadDirs, "First/four-b.bin").exists());
		assertBytes(item, 3000);
	}

	@Test
	public void listMenuStartsPausesAndClearsOneTypeQueueingOverTheLoadLimit() throws Exception
	{
		// Menu item 1 acts on the zip files only: a runs while b is held at status 3, and c, an
		// mp3, stays at 0.
		prefs("ACT_TYPE", 1, "DOWN_LOADS_3GWF", 1);
		DownloadItem a = item("a.zip", 200000, 200000), b = item("b.zip", 100000, 0), c = item("c.mp3", 10, 0);
		startMain();
		shadowOf(main).clickMenuItem(1);
		deliverStart();
		assertEquals(1, a.status);
		assertEquals(3, b.status);
		assertEquals(0, c.status);
		assertTrue(waitFor(() -> a.segments.getDownloadedBytes() > 0, 5000));
		shadowOf(main).clickMenuItem(2);
		assertEquals(0, b.status);
		// Started again while the paused thread still winds down: it resumes once that has ended.
		Thread.sleep(500);
		shadowOf(main).clickMenuItem(1);
		deliverStart();
		assertTrue(ends(a, 2));
		// a resumes by range from a nonzero offset, so its earlier bytes were kept.
		assertTrue(range("a.zip").matches("bytes=[1-9]\\d*-"));
		assertTrue(ends(b, 2));
		assertBytes(a, 200000);
		assertBytes(b, 100000);
		assertEquals(0, c.status);

		list(1, a);
		// With page 1 shown, menu item 3 clears its finished rows once confirmed, leaving only c.
		shadowOf(main).clickMenuItem(3);
		answer(R.id.dialog_okay);
		assertEquals(Arrays.asList(c), DownloadStore.getAll());
	}

	/** Starts the download at the position through the service's start command. */
	void startAt(DownloadItem item)
	{
		// The intent goes straight to Back, skipping Main; pos is the item's list index.
		command(new Intent(Util.appContext, Back.class).putExtra("pos", DownloadStore.indexOf(item)));
	}

	@Test
	public void resumesByRangeAfterARestartOfTheApp() throws Exception
	{
		prefs();
		DownloadItem item = item("r.bin", 300000, 100000);
		startAt(item);
		assertTrue(waitFor(() -> item.segments.getDownloadedBytes() > 50000, 5000));
		back.destroy();
		paused(item);
		// newProcess clears the statics as a restart would, so get(0) returns an item rebuilt from
		// what was saved.
		newProcess();
		back = null;
		DownloadItem again = DownloadStore.get(0);
		assertNotSame(item, again);
		long at = again.segments.getDownloadedBytes();
		assertTrue(at > 0 && at < 300000);
		startAt(again);
		assertTrue(ends(again, 2));
		assertEquals("bytes=" + at + "-", range("r.bin"));
		assertBytes(again, 300000);
	}

	/** The active parts of a download, from its saved segments. */
	static int active(DownloadItem item)
	{
		int count = 0;
		// The saved segments text is split on <t>, and each part that starts with 1<i> counts
		// once.
		for (String part : item.segments.serialize().toString().split("<t>")) if (part.startsWith("1<i>")) count++;
		return count;
	}

	/** The most parts active at once from now until the download ends. */
	static int most(DownloadItem item) throws Exception
	{
		int most = 0;
		// Samples every 20 ms while status is 1, so a part active only between samples can be
		// missed.
		while (item.status == 1)
		{
			most = Math.max(most, active(item));
			Thread.sleep(20);
		}
		return most;
	}

	@Test
	public void severalPartsKeepToTheThreadLimit() throws Exception
	{
		// The minimum size goes in as the text "16" and the thread count as an int; settings picks
		// putString or putInt by type.
		prefs("DOWN_THREADS_3GWF", 3, "DOWN_MINSIZE_3GWF", "16");
		DownloadItem item = item("m.bin", 400000, 60000);
		startAt(item);
		assertTrue(waitFor(() -> active(item) == 3, 5000));
		// Lowering the limit to 1 stops two of the three parts; the rest run one at a time, yet
		// the file keeps 3 segments.
		Pref.setThreads(1);
		assertTrue(waitFor(() -> active(item) == 1, 3000));
		assertEquals(1, most(item));
		assertEquals(2, item.status);
		assertEquals(3, item.segments.getSegmentCount());
		assertBytes(item, 400000);
	}

	@Test
	public void halvingPartsFinishByteExact() throws Exception
	{
		// With DOWN_ALGORITM_3GWF at "1" the file ends in more than 3 segments while at most 3 run
		// at once.
		prefs("DOWN_ALGORITM_3GWF", "1", "DOWN_THREADS_3GWF", 3, "DOWN_MINSIZE_3GWF", "16");
		DownloadItem item = item("h.bin", 400000, 100000);
		startAt(item);
		assertEquals(3, most(item));
		assertEquals(2, item.status);
		assertTrue(item.segments.getSegmentCount() > 3);
		assertBytes(item, 400000);
	}

	/** A new file over 10 MiB is first grown to its size a step of 294912 bytes at a time; a whole number of steps ends byte-exact too. */
	@Test
	public void preallocatedFileOfWholeStepsEndsByteExact() throws Exception
	{
		prefs("DOWN_THREADS_3GWF", 2);
		// Registers the download folder with 10000 blocks, all free and available, for any
		// free-space check on it.
		org.robolectric.shadows.ShadowStatFs.registerStats(Pref.downloadDirs, 10000, 10000, 10000);
		// 36 * 294912 = 10616832 bytes, above 10 MiB (10485760) and exactly 36 steps.
		DownloadItem item = item("p.bin", 36 * 294912, 0);
		startAt(item);
		assertTrue(ends(item, 2));
		assertBytes(item, 36 * 294912);
	}

	long timed(DownloadItem item) throws Exception
	{
		long start = System.currentTimeMillis();
		startAt(item);
		assertTrue(ends(item, 2));
		assertBytes(item, 300000);
		return System.currentTimeMillis() - start;
	}

	@Test
	public void speedLimitSlowsTheSameFile() throws Exception
	{
		prefs();
		DownloadItem free = item("f.bin", 300000, 0);
		// limited shares free's url, so both fetch the same 300000 bytes.
		DownloadItem limited = new DownloadItem(free.url, "l.bin");
		long fast = timed(free);
		// At 160 the limited run must take over twice as long as the free one and over 2.5 s.
		Pref.setSpeed(160);
		long slow = timed(limited);
		assertTrue(fast + " ms, limited " + slow + " ms", slow > 2 * fast && slow > 2500);
	}

	@Test
	public void failedDownloadRetriesAsDownRestartSays() throws Exception
	{
		prefs("DOWN_RESTART", true, "DOWN_ERRORS_3GWF", "0");
		DownloadItem item = item("e.bin", 200000, 100000);
		startAt(item);
		assertTrue(waitFor(() -> item.segments.getDownloadedBytes() > 20000, 5000));
		DownloadStore.pauseAll();
		paused(item);
		// While the server answers 503 the resumed download reaches stage 18 with 503 in its text;
		// once serving resumes, the retry finishes with no new start.
		server.resources.get("/e.bin").refuse = 503;
		startAt(item);
		assertTrue(waitFor(() -> item.stage == 18, 5000));
		assertTrue(item.statusText.contains("503"));
		server.resources.get("/e.bin").refuse = 0;
		assertTrue(waitFor(() -> item.status == 2, 15000));
		assertBytes(item, 200000);
	}

	@Test
	public void notificationShowsProgressAndOpensTheFinishedFile() throws Exception
	{
		prefs("NOTE_FLAG", true);
		DownloadItem item = item("n.bin", 300000, 100000);
		startAt(item);
		NotificationManager manager = (NotificationManager) Util.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> {
			Notification shown = shadowOf(manager).getNotification(item.notificationId);
			return shown != null && shown.extras.getInt(Notification.EXTRA_PROGRESS) > 0;
		}, 5000));
		// The progress max is the size in KiB: 300000 / 1024 = 292.
		assertEquals(300000 / 1024, shadowOf(manager).getNotification(item.notificationId).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertTrue(ends(item, 2));
		// After the end the notification's intent turns to ACTN_OPEN, and sending it opens the
		// file.
		assertTrue(waitFor(() -> "ACTN_OPEN".equals(
			shadowOf(shadowOf(manager).getNotification(item.notificationId).contentIntent).getSavedIntent().getAction()), 3000));
		shadowOf(manager).getNotification(item.notificationId).contentIntent.send();
		idle();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(item.path)), view.getData());
	}

	@Test
	public void cookiesReferrerAgentAndLoginReachTheServerAndARefusalFails() throws Exception
	{
		prefs();
		DownloadItem item = item("p.bin", 5000, 0);
		// The server requires this login, which the credentials stored for the host supply.
		server.resources.get("/p.bin").login = "user:secret";
		item.cookieHeader = "sid=42";
		item.pageUrl = "http://site.example/page";
		item.userAgent = "Agent/1.0";
		CredentialStore.saveCredentials(Util.host(item.url), "user", "secret");
		startAt(item);
		assertTrue(ends(item, 2));
		assertBytes(item, 5000);
		java.util.Map<String, String> headers = server.lastHeaders.get("/p.bin");
		assertEquals("sid=42", headers.get("cookie"));
		assertEquals("http://site.example/page", headers.get("referer"));
		assertEquals("Agent/1.0", headers.get("user-agent"));

		DownloadItem refused = item("q.bin", 5000, 0);
		// With a 403 the worker ends at status 4 and no file is created.
		server.resources.get("/q.bin").refuse = 403;
		startAt(refused);
		paused(refused);
		assertEquals(4, refused.status);
		assertTrue(refused.statusText.contains("403"));
		assertFalse(new File(refused.path).exists());
	}
}
