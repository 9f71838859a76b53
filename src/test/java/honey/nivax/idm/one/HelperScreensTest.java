/*
 * Opens the screens AEditor and the settings start (APath folder picker, ASite host rules, AFine
 * per-download settings and ANote notices) from the intents the app actually queued. It then
 * checks what they write back into AEditor's static fields, Pref, the default SharedPreferences,
 * BookStore and CredentialStore. open waits for the started intent, checks that it targets the
 * expected class and builds that activity, so a test follows the path a tap takes. Tests that need
 * the pause and resume a real screen change brings keep the ActivityController and drive it by
 * hand.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import honey.nivax.idm.one.download.BookStore;
import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadEntry;
import honey.nivax.idm.one.download.DownloadHistory;
import honey.nivax.idm.one.download.DownloadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The helper screens (folder picker, site rules, per-download settings, notices), each opened as the app opens it. */
public class HelperScreensTest extends AppTest
{
	/**
	 * A new server per test, stopped in stopServer.
	 */
	private TestServer server;

	@Before
	public void newNotices() throws Exception
	{
		// The editor's static state is reset because it outlives the activity of an earlier test.
		AEditor.enabled = true;
		AEditor.setBrowserNote = new Note(3);
		AEditor.urlBrowserNote = new Note(4);
		server = new TestServer();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** The download editor, opened for a link of the test server as a VIEW intent (from the browser when page is set). */
	private AEditor editor(String path, String page)
	{
		// A default 4096-byte resource is put only when the test has not put its own, so a page
		// put as text/html keeps its type.
		if (!server.resources.containsKey(path)) server.put(path, TestServer.data(4096), null);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(server.url(path)));
		// BackUP marks the link as coming from a browser page.
		if (page != null) intent.putExtra("BackUP", page);
		return Robolectric.buildActivity(AEditor.class, intent).setup().get();
	}

	/** Creates the screen from the intent the app started last, as Android would. */
	private static <T extends Activity> ActivityController<T> open(Class<T> screen) throws Exception
	{
		// Each poll advances the clock 50 ms first, so starts posted with a delay get to run.
		assertTrue(waitFor(() -> { later(50); return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; }, 5000));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The controller is returned so callers can pause and resume the screen.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static void click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		// later(100) instead of idle, so handlers that post with a delay have run too.
		later(100);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(Util.appContext);
	}

	/** Taps the row of the folder list with that label. */
	static void tapFolder(APath path, String name)
	{
		// A fresh row view is made for each position and matched by its folder_item1 text. The tap
		// goes to the first match, and the test fails if no row carries the name.
		ListView list = (ListView) path.findViewById(R.id.path_dirs);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.folder_item1)).getText().toString().equals(name))
			{
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail("no folder " + name);
	}

	/** Types the name in the picker's new-folder dialog and confirms it. */
	private static void newFolder(APath path, String name)
	{
		// The add button shows the dialog kept in DialogHolder.dialog.
		click(path, R.id.path_adds);
		AlertDialog dialog = DialogHolder.dialog;
		((EditText) dialog.findViewById(R.id.edit_text1)).setText(name);
		// OK takes a tap only once a name is typed; after the click the dialog must be dismissed.
		assertTrue(dialog.findViewById(R.id.dialog_okay).isClickable());
		dialog.findViewById(R.id.dialog_okay).performClick();
		later(100);
		assertFalse(dialog.isShowing());
	}

	private static void choose(int item)
	{
		// Taps an entry of the newest AlertDialog, as the pick lists show them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		later(100);
	}

	@Test
	public void folderPickerMakesAFolderAndReturnsItToTheEditor() throws Exception
	{
		click(editor("/docs/report.pdf", null), R.id.edit_path);
		APath path = open(APath.class).get();
		// The picker opens in the download folder from Pref.
		File dir = new File(Pref.downloadDirs);
		assertEquals(dir, new File(APath.currentDir));

		// OK takes no tap while the name is empty.
		click(path, R.id.path_adds);
		assertFalse(DialogHolder.dialog.findViewById(R.id.dialog_okay).isClickable());
		DialogHolder.dialog.findViewById(R.id.dialog_canc).performClick();
		later(100);
		assertEquals(dir, new File(APath.currentDir));

		newFolder(path, "Books");
		assertTrue(new File(dir, "Books").isDirectory());
		// ".." goes back up from the new folder to the download folder.
		tapFolder(path, "..");
		assertEquals(dir, new File(APath.currentDir));
		tapFolder(path, "Books");
		click(path, R.id.path_canc);

		// Closing returns the folder joined with the editor's file name, and BookStore list 2 gets
		// the folder as its first entry.
		assertEquals(dir + "/Books/report.pdf", AEditor.savePath);
		assertEquals(dir + "/Books", BookStore.list(2).get(0).url);
		assertTrue(path.isFinishing());
	}

	@Test
	public void recentFoldersAreOfferedKeptToThirtyThreeAndCleared() throws Exception
	{
		Pref.applyPreferences();
		String[] folders = new String[35];
		// After 35 saves only 33 are kept, folders[2] to folders[34]. Saving folders[20] again
		// moves it to the front without adding a copy, so the count stays 33 and folders[1] is
		// gone.
		for (int i = 0; i < 35; i++)
		{
			APath.currentDir = folders[i] = Pref.downloadDirs + "/recent" + i;
			APath.saveRecentFolder();
		}
		APath.currentDir = folders[20];
		APath.saveRecentFolder();
		assertEquals(33, BookStore.list(2).size());
		assertEquals(folders[20], BookStore.list(2).get(0).url);
		assertNull(BookStore.find(2, folders[1]));

		click(editor("/a.bin", null), R.id.edit_path);
		APath path = open(APath.class).get();
		click(path, R.id.path_list);
		// A heading (the clear item), the download folder, then the saved folders, latest first.
		choose(3);
		// Entry 3 is folders[34]: heading 0, download folder 1, folders[20] at 2. The picker
		// creates the folder when it is opened.
		assertEquals(folders[34], APath.currentDir);
		assertTrue(new File(folders[34]).isDirectory());

		click(path, R.id.path_list);
		// The clear item asks for confirmation, and the dialog holder is null after OK.
		choose(0);
		DialogHolder.dialog.findViewById(R.id.dialog_okay).performClick();
		later(100);
		assertNull(DialogHolder.dialog);
		// The static lists are cleared so BookStore reads what was stored.
		clear(BookStore.class, "lists");
		assertEquals(0, BookStore.list(2).size());
	}

	@Test
	public void categoriesAndRememberOptionsAreStoredAndShapeThePath() throws Exception
	{
		click(editor("/report.pdf", null), R.id.edit_path);
		APath path = open(APath.class).get();
		// category is the path part Util derives for "report.pdf" when categories are on.
		String dir = Pref.downloadDirs, category = Util.formatPath(true, "", Util.getPathIndex("report.pdf"), "/");

		click(path, R.id.path_cats);
		assertTrue(prefs().getBoolean("CATS_FLAG", false));
		// With categories on, the path label shows the folder, " + " and the category.
		assertEquals(dir + " + " + category, text(path, R.id.path_path));
		click(path, R.id.path_reme);
		assertTrue(prefs().getBoolean("REME_FLAG", false));
		// Turning on "remember" switches the category toggle off for input.
		assertFalse(path.findViewById(R.id.path_cats).isEnabled());
		newFolder(path, "Work");
		click(path, R.id.path_canc);

		// The category part follows the chosen folder and precedes the file name. The folder
		// itself is kept as REME_PATH.
		assertEquals(dir + "/Work" + category + "/report.pdf", AEditor.savePath);
		assertEquals("true", AEditor.categoriesFlag);
		assertEquals(dir + "/Work", prefs().getString("REME_PATH", ""));
	}

	@Test
	public void downloadFolderSettingIsChosenReadOnly() throws Exception
	{
		Pref.applyPreferences();
		new File(Pref.downloadDirs, "Movies").mkdirs();
		// As the drawer's and the settings' folder rows start it.
		APath.readOnly = true;
		// These static fields set the picker to choose the download folder rather than a file's
		// folder.
		APath.useDatabase = true;
		APath.currentDir = Pref.downloadDirs.substring(0);
		Util.startActivity(new Intent(Util.appContext, APath.class));
		APath path = open(APath.class).get();
		// In this mode the new-folder button is hidden.
		assertEquals(View.GONE, path.findViewById(R.id.path_adds).getVisibility());

		String chosen = Pref.downloadDirs + "/Movies";
		tapFolder(path, "Movies");
		click(path, R.id.path_canc);
		// Closing writes the folder to Pref.downloadDirs and to DOWN_DIRS.
		assertEquals(chosen, Pref.downloadDirs);
		assertEquals(chosen, prefs().getString("DOWN_DIRS", ""));
		assertTrue(path.isFinishing());
	}

	@Test
	public void siteRuleIsStoredAndUsedByTheNextDownloadFromThatHost() throws Exception
	{
		AEditor editor = editor("/a.bin", null);
		// The global load limit is 3, so the rule's own limit is the one that shows below.
		Pref.setLoads(3);
		click(editor, R.id.edit_site);
		ActivityController<ASite> screen = open(ASite.class);
		ASite site = screen.get();
		// The host label is taken from the editor's address.
		assertEquals("127.0.0.1", text(site, R.id.site_host_name));

		((EditText) site.findViewById(R.id.site_user_edit)).setText("RuleAgent/1.0");
		((SeekBar) site.findViewById(R.id.site_load_seek)).setProgress(0);
		((SeekBar) site.findViewById(R.id.site_thrd_seek)).setProgress(2);
		click(site, R.id.site_path_list);
		// The site screen is paused while the picker is in front and resumed after, as Android
		// would do.
		screen.pause();
		APath path = open(APath.class).get();
		newFolder(path, "Site");
		click(path, R.id.path_canc);
		screen.resume();
		String folder = Pref.downloadDirs + "/Site";
		assertEquals(folder, text(site, R.id.site_path_edit));

		click(site, R.id.site_host_add);
		// The first add of a host shows "Added", and the editor's save path moves into the rule's
		// folder.
		assertEquals("Downloader: Added 127.0.0.1", ShadowToast.getTextOfLatestToast());
		assertEquals(folder + "/a.bin", AEditor.savePath);
		screen.pause();

		clear(CredentialStore.class, "entries");
		DownloadEntry rule = CredentialStore.find("127.0.0.1");
		// Seek progress is stored one higher: load 0 becomes 1, threads 2 become 3.
		assertEquals(1, rule.load);
		assertEquals(3, rule.threads);
		// x.bin is served at 300000 bytes a second, so it is still running when y.bin starts.
		server.put("/x.bin", TestServer.data(300000), null).bytesPerSecond = 300000;
		server.put("/y.bin", TestServer.data(1000), null);
		DownloadItem first = new DownloadItem(server.url("/x.bin"), "x.bin"), second = new DownloadItem(server.url("/y.bin"), "y.bin");
		first.start();
		second.start();
		Robolectric.buildService(Back.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		// With the rule's load of 1, y.bin is at status 3 when the service is created, while x.bin
		// runs.
		assertEquals(3, second.status);
		assertTrue(waitFor(() -> first.status == 2 && second.status == 2, 20000));
		assertEquals(3, first.threadCount);
		assertEquals("RuleAgent/1.0", server.lastHeaders.get("/x.bin").get("user-agent"));
		assertEquals(300000, new File(folder, "x.bin").length());
	}

	/** A site rule stored as an earlier visit of the site screen left it. */
	private static void rule(String host, String agent, int threads, int speed)
	{
		// The rule is added to both CredentialStore and DownloadHistory.
		DownloadEntry rule = new DownloadEntry();
		rule.host = host;
		rule.user = agent;
		rule.threads = threads;
		rule.speed = speed;
		CredentialStore.add(rule);
		DownloadHistory.add(rule);
	}

	@Test
	public void storedHostRuleIsPickedUpdatedAndRemoved() throws Exception
	{
		rule("mirror.test", "OldAgent", 2, 0);
		click(editor("/a.bin", null), R.id.edit_site);
		ActivityController<ASite> screen = open(ASite.class);
		ASite site = screen.get();

		click(site, R.id.site_host_list);
		// Entry 0 of the host list is the stored mirror.test rule, so its agent and thread count
		// fill the form.
		choose(0);
		assertEquals("OldAgent", text(site, R.id.site_user_edit));
		assertEquals(": 2", text(site, R.id.site_thrd_text));
		click(site, R.id.site_user_list);
		choose(2);
		((SeekBar) site.findViewById(R.id.site_sped_seek)).setProgress(84);
		click(site, R.id.site_host_add);
		assertEquals("Downloader: Updated mirror.test", ShadowToast.getTextOfLatestToast());
		screen.pause();
		clear(CredentialStore.class, "entries");
		assertEquals(Util.userAgents[2], CredentialStore.find("mirror.test").user);
		// Seek progress 84 is stored as speed 100, and the second user-agent entry becomes
		// Util.userAgents[2].
		assertEquals(100, CredentialStore.find("mirror.test").speed);

		screen.resume();
		click(site, R.id.site_host_list);
		choose(0);
		// Pressing add again on the picked, stored host removes the rule.
		click(site, R.id.site_host_add);
		assertEquals("Downloader: Removed mirror.test", ShadowToast.getTextOfLatestToast());
		screen.pause();
		clear(CredentialStore.class, "entries");
		assertNull(CredentialStore.find("mirror.test"));
	}

	@Test
	public void downloadSettingsStartFromTheHostRuleAndGoBackToTheEditor() throws Exception
	{
		rule("127.0.0.1", "SiteAgent", 4, 100);
		AEditor editor = editor("/a.bin", null);
		click(editor, R.id.edit_fine);
		AFine fine = open(AFine.class).get();
		// With no values of its own, the settings screen starts from the rule for the editor's
		// host.
		assertEquals("SiteAgent", text(fine, R.id.fine_user_edit));
		assertEquals(": 4", text(fine, R.id.fine_thrd_text));
		assertEquals(": " + Util.formatLimit(100), text(fine, R.id.fine_sped_text));

		click(fine, R.id.fine_user_list);
		choose(2);
		((SeekBar) fine.findViewById(R.id.fine_thrd_seek)).setProgress(5);
		// fine_canc writes the values into AEditor's static fields; thread progress 5 becomes a
		// limit of 6.
		click(fine, R.id.fine_canc);
		assertEquals(Util.userAgents[2], AEditor.userAgent);
		assertEquals(6, AEditor.threadLimit);
		assertEquals(100, AEditor.speedLimit);
		assertTrue(fine.isFinishing());

		// Opened again it shows the download's own values; cancel leaves them.
		click(editor, R.id.edit_fine);
		fine = open(AFine.class).get();
		assertEquals(": 6", text(fine, R.id.fine_thrd_text));
		((SeekBar) fine.findViewById(R.id.fine_thrd_seek)).setProgress(0);
		// After fine_okay the limit is still 6 although the seek was moved to 0.
		click(fine, R.id.fine_okay);
		assertEquals(6, AEditor.threadLimit);
		assertTrue(fine.isFinishing());
	}

	/** Opens the notice the app started, checks its text and presses its button. */
	private static void readNotice(int message) throws Exception
	{
		// The text must be the given string resource, and the button closes the notice.
		ANote note = open(ANote.class).get();
		assertEquals(Util.getString(message), text(note, R.id.note_text));
		click(note, R.id.note_okay);
		assertTrue(note.isFinishing());
	}

	@Test
	public void brokenLinkNoticeOpensFromTheDownloadUntilSwitchedOff() throws Exception
	{
		Pref.applyPreferences();
		// Every request for this path is refused with 404.
		server.put("/gone.bin", TestServer.data(100), null).refuse = 404;
		for (int run = 0; run < 2; run++)
		{
			// A listed download of known size whose link has since stopped working.
			DownloadItem item = new DownloadItem(server.url("/gone.bin"), "gone" + run + ".bin");
			// The known size of 100 is set before start.
			item.totalSize = 100;
			item.start();
			assertTrue(waitFor(() -> item.status == 4, 10000));
			// Only the first failure raises the notice, and pressing its button switches the
			// notice off.
			if (run == 0) readNotice(R.string.s2256);
		}
		assertFalse(Pref.noteBadLink);
		assertFalse(prefs().getBoolean("NOTE_BADLINK", true));
		// After the second failure nothing is started, checked 400 ms later.
		Thread.sleep(400);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void browserDownloadNoticeOpensFromTheEditor() throws Exception
	{
		// A browser link makes the editor start the s2783 notice, which is then switched off in
		// the preferences.
		editor("/a.bin", "http://files.test/page");
		readNotice(R.string.s2783);
		assertFalse(prefs().getBoolean("NOTE_URLBROW", true));
	}

	@Test
	public void pageLinkNoticeOpensFromTheEditorsProbe() throws Exception
	{
		server.put("/page", "<html></html>".getBytes(), "text/html");
		// A text/html answer makes the editor start the s2691 notice, which is then switched off
		// in the preferences.
		editor("/page", null);
		readNotice(R.string.s2691);
		assertFalse(prefs().getBoolean("NOTE_SETBROW", true));
	}
}
