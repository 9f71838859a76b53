/*
 * Drives AEditor under Robolectric from each kind of intent that can start it: the add menu, VIEW
 * and SEND links, browser captures with page and cookies, an auto-add path, batch lists, and
 * start-all and stop-all actions. The tests then check what lands in DownloadStore, on disk and in
 * the queues of started activities and services. Each test gets its own local TestServer.
 * Resources are put on it before the editor opens, so the editor's request to the address gets a
 * real HTTP answer. The helpers take started intents from the shadow application's queues, and
 * some first wait until something is queued there.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing a download in AEditor, started by the intents the app and others send it. */
public class EditorTest extends AppTest
{
	/**
	 * A new server for each test, created in newEditor and stopped in stopServer.
	 */
	private TestServer server;

	@Before
	public void newEditor() throws Exception
	{
		server = new TestServer();
		// AEditor keeps these values in static fields, so they survive from the previous test's
		// editor and are reset here before each test.
		AEditor.enabled = true;
		// New Note instances replace any that an earlier test may have used.
		AEditor.setBrowserNote = new Note(3);
		AEditor.urlBrowserNote = new Note(4);
		AEditor.paused = false;
		AEditor.totalSize = 0;
		AEditor.savePath = "";
		// With no clipboard manager the editor has no copied link to offer, unless a test sets one
		// as buttonsOpenTheirScreensAndPickListsFillTheFields does.
		Back.clipboardManager = null;
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/**
	 * setup() runs create, start and resume and shows the window. idle() is then called so work
	 * posted during those steps has run before the test reads AEditor's fields.
	 */
	private static AEditor open(Intent intent)
	{
		AEditor editor = Robolectric.buildActivity(AEditor.class, intent).setup().get();
		idle();
		return editor;
	}

	private static Intent started()
	{
		// getNextStartedActivity removes the intent from the shadow queue, so each started intent
		// is handed out once, and null comes back when none is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity that a thread of the app starts. */
	private static Intent startedLater() throws Exception
	{
		// peek leaves the intent queued, so polling does not consume it; started() then takes it.
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		return started();
	}

	/** Creates the service the app asked the system to start, and hands it the start command. */
	private static Intent runService() throws Exception
	{
		// Robolectric only records a started service. The test builds Back from the recorded
		// intent and sends it the start command (flags 0, start id 1) itself, and returns the
		// intent so callers can read its extras.
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 5000));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(Back.class, service).create().startCommand(0, 1);
		return service;
	}

	private static void click(Activity activity, int id)
	{
		// idle() after the click lets the click handler's posted work run before the caller checks
		// the result.
		activity.findViewById(id).performClick();
		idle();
	}


	private static Intent send(String url)
	{
		// A SEND intent carrying the link as EXTRA_TEXT.
		return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, url);
	}

	private static File write(File file, int length) throws Exception
	{
		// mkdirs creates nested test folders. The bytes come from TestServer.data, so a later
		// comparison with the same call checks the content.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(TestServer.data(length));
		}
		return file;
	}

	/** Picks an entry of the open pick list, as a tap on it does. */
	private static void pick(int position) throws Exception
	{
		// get(null) shows popup is a static field of ListPopup. performItemClick returns false
		// when the list has no click listener, and the assertion catches that.
		java.lang.reflect.Field popup = ListPopup.class.getDeclaredField("popup");
		popup.setAccessible(true);
		assertTrue(((android.widget.ListPopupWindow) popup.get(null)).performItemClick(position));
		idle();
	}

	/**
	 * Main's add menu starts an editor with an empty address, and its load button takes no click
	 * until an address is typed.
	 */
	@Test
	public void addButtonOpensAnEmptyEditorWhoseStartDownloads() throws Exception
	{
		server.put("/a.bin", TestServer.data(3000), null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		shadowOf(main).clickMenuItem(R.id.menu_add);
		AEditor editor = open(started());
		assertEquals("", AEditor.getAddress());
		assertFalse(editor.findViewById(R.id.edit_load).isClickable());

		AEditor.addressEdit.setText(server.url("/a.bin"));
		// The name follows the typed address: its last path segment "/a.bin" gives "a.bin".
		assertEquals("a.bin", AEditor.getName());
		click(editor, R.id.edit_load);
		later(50);
		assertTrue(editor.isFinishing());
		DownloadItem item = DownloadStore.find("a.bin");
		// Waits up to 10 s for status 2, then compares the saved file with the served bytes.
		assertTrue(waitFor(() -> item.status == 2, 10000));
		assertArrayEquals(TestServer.data(3000), Files.readAllBytes(new File(item.path).toPath()));
	}

	@Test
	public void viewAndSendIntentsFillAddressAndName() throws Exception
	{
		String url = server.url("/files/movie.mp4");
		// For VIEW the address is the intent's URI and the name its last segment, "movie.mp4".
		AEditor editor = open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		assertEquals(url, AEditor.getAddress());
		assertEquals("movie.mp4", AEditor.getName());
		assertEquals(50, shadowOf((android.os.Vibrator) editor.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// edit_canc still stores the download, with status 0, as the check below shows.
		click(editor, R.id.edit_canc);
		later(50);
		assertTrue(editor.isFinishing());
		assertEquals(0, DownloadStore.find("movie.mp4").status);

		// The name extra is trimmed and its ':' turned into '_': " My: clip.mp4 " becomes "My_
		// clip.mp4".
		editor = open(send(server.url("/get?id=1")).putExtra("com.android.extra.filename", " My: clip.mp4 "));
		assertEquals("My_ clip.mp4", AEditor.getName());
		click(editor, R.id.edit_canc);
		assertEquals(server.url("/get?id=1"), DownloadStore.find("My_ clip.mp4").url);
	}

	@Test
	public void browserCaptureKeepsThePageAndCookies() throws Exception
	{
		server.put("/v.mp4", TestServer.data(1000), "video/mp4");
		// The BackUP extra marks a browser capture; the cookie and page go along with it.
		AEditor editor = open(send(server.url("/v.mp4")).putExtra("BackUP", "http://page.test/watch")
			.putExtra("Cookies", "sid=42").putExtra("com.android.extra.filename", "Clip.mp4"));
		later(500);
		// A browser capture raises ANote from a thread, so startedLater waits for it.
		assertEquals(ANote.class.getName(), startedLater().getComponent().getClassName());
		// The server records the request headers for the path, which shows the cookie was sent
		// before the item was saved.
		assertTrue(waitFor(() -> server.lastHeaders.containsKey("/v.mp4"), 5000));
		assertEquals("sid=42", server.lastHeaders.get("/v.mp4").get("cookie"));
		click(editor, R.id.edit_canc);
		DownloadItem item = DownloadStore.find("Clip.mp4");
		assertEquals("http://page.test/watch", item.pageUrl);
		assertEquals("sid=42", item.cookieHeader);
	}

	@Test
	public void withEditFlagAClipboardHitIsAddedWithoutTheEditor() throws Exception
	{
		// Both settings are stored through AppTest's settings helper before the editor is built.
		settings("EDIT_FLAG", true);
		settings("EDIT_AUTO", true);
		server.put("/song.mp3", TestServer.data(2000), "audio/mpeg");
		// A queued item already named "song.mp3" makes the new one take a suffixed name.
		new DownloadItem("http://other.test/song.mp3", "song.mp3");
		// An activity that finishes in onCreate is never shown, so its window is never attached.
		AEditor editor = Robolectric.buildActivity(AEditor.class, new Intent().putExtra("android.intent.extra.TEXT", server.url("/song.mp3"))
			.putExtra("BackUP", "http://page.test/")).create().get();
		// The editor finishes inside create, so the download is added without the form being
		// shown.
		assertTrue(editor.isFinishing());
		later(500);
		assertEquals(ANote.class.getName(), startedLater().getComponent().getClassName());
		assertTrue(waitFor(() -> DownloadStore.count() == 2, 5000));
		// Index 1 is the new item; index 0 is the one queued above.
		DownloadItem item = DownloadStore.get(1);
		// The suffix is eight digits, '_' and six digits before the extension.
		assertTrue(item.fileName.matches("song_\\d{8}_\\d{6}\\.mp3"));
		assertTrue(waitFor(() -> item.status == 2, 10000));
		// The toast's prefix up to the first ": " is stripped before it is compared with the
		// finished-download message and the file name.
		assertEquals(Util.getString(R.string.s2245) + " " + item.fileName, ShadowToast.getTextOfLatestToast().toString().replaceFirst("^[^:]*: ", ""));
	}

	/** Picks the folder of that name in APath, opened by the editor's folder button; "../Kept" walks up first. */
	static void pickFolder(AEditor editor, String name)
	{
		// The folder button starts APath; each '/'-separated part is tapped in turn, so ".." parts
		// walk up before the named folder.
		click(editor, R.id.edit_path);
		APath path = Robolectric.buildActivity(APath.class, started()).setup().get();
		for (String part : name.split("/")) HelperScreensTest.tapFolder(path, part);
		// path_canc closes the picker and, as the tests that use it show, hands the chosen folder
		// back to the editor.
		click(path, R.id.path_canc);
	}

	@Test
	public void editingRenamesAndMovesTheFile() throws Exception
	{
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
		File old = write(new File(dir, "old.bin"), 5000);
		new File(dir, "sub").mkdirs();
		DownloadItem item = new DownloadItem(server.url("/old.bin"), "old.bin");
		// path and savePath point at the existing file, so the editor edits a download already on
		// disk.
		item.savePath = item.path = old.getPath();
		item.pageUrl = "http://page.test/";
		// openEditor returns true and starts AEditor with an intent the test then opens.
		assertTrue(item.openEditor());
		AEditor editor = open(started());
		assertEquals("old.bin", AEditor.getName());
		// A long click on the web button copies the item's page URL to the system clipboard.
		editor.findViewById(R.id.edit_webv).performLongClick();
		assertEquals("http://page.test/", ((android.content.ClipboardManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		pickFolder(editor, "sub");
		AEditor.nameEdit.setText("new.bin");
		click(editor, R.id.edit_canc);
		File moved = new File(dir, "sub/new.bin");
		// The move runs on another thread; stage -1 together with the file at its new place marks
		// the end of it.
		assertTrue(waitFor(() -> item.stage == -1 && moved.isFile(), 5000));
		assertFalse(old.exists());
		assertEquals(moved.getPath(), item.path);
		// The stored item is renamed along with the file, and its status stays 0.
		assertEquals("new.bin", DownloadStore.get(0).fileName);
		assertEquals(0, item.status);
	}

	/** /dev/shm is another file system, so the rename fails and the file is copied when the target has room. */
	@Test
	public void editingMovesTheFileToAnotherVolumeWithRoom() throws Exception
	{
		// The file starts in the same "dl" folder the previous test uses.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
		File old = write(new File(dir, "far.bin"), 5000);
		File target = Files.createTempDirectory(new File("/dev/shm").toPath(), "move").toFile();
		// StatFs figures are registered for the target so the editor's room check sees free space
		// there.
		org.robolectric.shadows.ShadowStatFs.registerStats(target, 100, 100, 100);
		DownloadItem item = new DownloadItem(server.url("/far.bin"), "far.bin");
		item.savePath = item.path = old.getPath();
		assertTrue(item.openEditor());
		AEditor editor = open(started());
		StringBuilder up = new StringBuilder();
		// One "../" for each folder of dir. For "/data/x/dl", split gives ["", "data", "x", "dl"],
		// length 4, so three steps reach "/", and the target path follows without its leading '/'.
		for (int i = dir.getPath().split("/").length - 1; i > 0; i--) up.append("../");
		pickFolder(editor, up + target.getPath().substring(1));
		click(editor, R.id.edit_canc);
		File moved = new File(target, "far.bin");
		assertTrue(waitFor(() -> item.stage == -1 && moved.isFile(), 5000));
		assertEquals(moved.getPath(), item.path);
		assertArrayEquals(TestServer.data(5000), Files.readAllBytes(moved.toPath()));
		assertFalse(old.exists());
		// /dev/shm is not cleared by the test framework, so the moved file and folder are deleted
		// here.
		moved.delete();
		target.delete();
	}

	@Test
	public void closeSavesNothingAndEndsTheProbeCleanly() throws Exception
	{
		// Backlog 1 on loopback, and the socket never answers by itself, so the editor's request
		// stays open until the test replies.
		try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
		{
			AEditor editor = open(send("http://127.0.0.1:" + silent.getLocalPort() + "/x.zip"));
			later(100);
			Socket request = silent.accept();
			PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
			// The open request holds a wake lock.
			assertTrue(lock.isHeld());
			// Android refuses Thread.stop() (it throws), so the close must end the probe otherwise.
			System.setSecurityManager(new SecurityManager()
			{
				@Override
				public void checkPermission(java.security.Permission permission)
				{
					if (permission.getName().equals("stopThread")) throw new UnsupportedOperationException();
				}
			});
			try
			{
				// edit_adds is the button that closes the editor here.
				click(editor, R.id.edit_adds);
			}
			finally
			{
				// Reset in finally so later tests run without the throwing manager even if the
				// click fails.
				System.setSecurityManager(null);
			}
			later(50);
			assertTrue(editor.isFinishing());
			// An empty 200 reply lets the pending request end, after which the wake lock must be
			// released within 5 s.
			request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			request.close();
			assertTrue(waitFor(() -> !lock.isHeld(), 5000));
		}
		// Closing stores nothing.
		assertEquals(0, DownloadStore.count());
	}

	@Test
	public void probeShowsSizeAndSuggestsTheServerName() throws Exception
	{
		// The Content-Disposition filename is the name the server suggests.
		server.put("/get", TestServer.data(4096), null).disposition = "attachment; filename=\"report.pdf\"";
		AEditor editor = open(send(server.url("/get")));
		// Before the server answers, the name is the path segment "get".
		assertEquals("get", AEditor.getName());
		later(100);
		assertTrue(waitFor(() -> AEditor.sizeText.getVisibility() == View.VISIBLE, 5000));
		// Once the answer arrives, the size label starts with " (" and the formatted 4096 bytes
		// followed by '/'.
		assertTrue(AEditor.sizeText.getText().toString().startsWith(" (" + Util.formatSize(4096) + "/"));
		assertEquals("report.pdf", AEditor.getName());
		click(editor, R.id.edit_canc);
		assertEquals(4096, DownloadStore.find("report.pdf").totalSize);
	}

	@Test
	public void startOnAWebPageOpensItInTheBrowser() throws Exception
	{
		server.put("/page", "<html></html>".getBytes(), "text/html");
		AEditor editor = open(send(server.url("/page")));
		later(100);
		// A text/html answer pauses the editor and starts a notice from a thread.
		assertTrue(waitFor(() -> AEditor.paused, 5000));
		assertEquals(ANote.class.getName(), startedLater().getComponent().getClassName());
		// The load button's text changes to the s2463 string, and a click on it opens the page in
		// Web.
		assertEquals(Util.getString(R.string.s2463), ((TextView) editor.findViewById(R.id.edit_load)).getText().toString());
		click(editor, R.id.edit_load);
		Intent web = started();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals(server.url("/page"), web.getStringExtra(Intent.EXTRA_TEXT));
		// Web gets the address as EXTRA_TEXT and mode 2 in "ModeE"; the editor finishes and stores
		// nothing.
		assertEquals(2, web.getIntExtra("ModeE", 0));
		assertTrue(editor.isFinishing());
		assertEquals(0, DownloadStore.count());
	}

	@Test
	public void queuedNamePanelRenamesNewOrOldOrRemovesOld() throws Exception
	{
		// A queued item with the same name as the incoming link makes the load_repeat panel
		// appear.
		DownloadItem queued = new DownloadItem("http://other.test/a.bin", "a.bin");
		AEditor editor = open(send(server.url("/a.bin")));
		View panel = editor.findViewById(R.id.load_repeat);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(editor, R.id.load_rename_new);
		// "Rename new" gives the editor's name a suffix and hides the panel, since the name no
		// longer clashes.
		assertTrue(AEditor.getName().matches("a_\\d{8}_\\d{6}\\.bin"));
		assertEquals(View.GONE, panel.getVisibility());

		// Setting the clashing name again brings the panel back.
		AEditor.setName("a.bin");
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(editor, R.id.load_rename_old);
		// "Rename old" renames the queued item on another thread while the editor keeps "a.bin".
		assertTrue(waitFor(() -> queued.fileName.matches("a_\\d{8}_\\d{6}\\.bin"), 5000));
		assertEquals("a.bin", AEditor.getName());

		new DownloadItem("http://other.test/b.bin", "b.bin");
		AEditor.setName("b.bin");
		// "Remove old" drops the queued item with that name from DownloadStore.
		click(editor, R.id.load_remove_old);
		assertNull(DownloadStore.find("b.bin"));
		// The panel is hidden after a delay, and the cancel button takes clicks again.
		later(500);
		assertEquals(View.GONE, panel.getVisibility());
		assertTrue(editor.findViewById(R.id.edit_canc).isClickable());
	}

	@Test
	public void filePanelRenamesOrRemovesTheFileOnDisk() throws Exception
	{
		String url = server.url("/c.bin");
		AEditor editor = open(send(url));
		// The file is written where CredentialStore puts a download of that link and name, so the
		// editor finds a clash on disk.
		File file = write(new File(CredentialStore.getSavePath(new DownloadItem().setUrlAndName(url, "c.bin")), "c.bin"), 100);
		AEditor.setName("c.bin");
		View panel = editor.findViewById(R.id.file_repeat);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// "Rename old" moves the file on disk to a suffixed name in the same folder.
		click(editor, R.id.file_rename_old);
		assertTrue(waitFor(() -> !file.exists(), 5000));
		later(100);
		assertEquals(View.GONE, panel.getVisibility());
		// Exactly one file in the folder has the c_<digits>_<digits>.bin form.
		assertEquals(1, file.getParentFile().list((d, name) -> name.matches("c_\\d{8}_\\d{6}\\.bin")).length);

		// A new file under the old name brings the panel back, and "remove old" deletes it.
		write(file, 100);
		AEditor.setName("c.bin");
		click(editor, R.id.file_remove_old);
		assertTrue(waitFor(() -> !file.exists(), 5000));
		later(100);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void buttonsOpenTheirScreensAndPickListsFillTheFields() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Back.clipboardManager = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// A link on the clipboard makes the editor show its link pick list.
		Back.clipboardManager.setText(server.url("/copied.zip"));
		AEditor editor = open(send(server.url("/typed.zip")));
		// Each of the three buttons starts a screen; it is built from its own intent and must not
		// finish at once.
		for (int id : new int[] {R.id.edit_path, R.id.edit_site, R.id.edit_fine})
		{
			click(editor, id);
			Intent intent = started();
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
			assertFalse(intent.getComponent().getClassName(), screen.isFinishing());
		}

		assertEquals(View.VISIBLE, AEditor.listLinkButton.getVisibility());
		click(editor, R.id.list_link);
		pick(0);
		// Picking the first link sets the address to the copied link but leaves the name as it
		// was.
		assertEquals(server.url("/copied.zip"), AEditor.getAddress());
		assertEquals("typed.zip", AEditor.getName());
		AEditor.setName("mine.zip");
		click(editor, R.id.list_name);
		// The name list's first entry is the copied link's last segment.
		pick(0);
		assertEquals("copied.zip", AEditor.getName());

		// The web button opens the current address in Web and finishes the editor.
		click(editor, R.id.edit_webv);
		Intent web = started();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals(server.url("/copied.zip"), web.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void batchAddQueuesEveryLinkInTheGivenFolder() throws Exception
	{
		server.put("/one.bin", TestServer.data(1500), null);
		server.put("/two.bin", TestServer.data(2500), null);
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "batch");
		// Entries are split by "<line>". "<info>" gives the file name for the link before it, so
		// one.bin is saved as first-one.bin. The text "not a link" is not queued, so two items are
		// stored.
		AEditor editor = open(new Intent().putExtra("com.dv.get.ACTION_LIST_ADD",
			server.url("/one.bin") + "<info>first-one.bin<line>\n" + server.url("/two.bin") + "<line>not a link")
			.putExtra("com.dv.get.ACTION_LIST_PATH", dir.getPath()).putExtra("com.dv.get.ACTION_LIST_OPEN", true));
		// The batch action finishes the editor at once and hands the work to Back.
		assertTrue(editor.isFinishing());
		runService();
		assertTrue(waitFor(() -> new File(dir, "two.bin").length() == 2500 && new File(dir, "first-one.bin").length() == 1500, 15000));
		assertEquals(2, DownloadStore.count());
		// With ACTION_LIST_OPEN true, Main is started once the links are queued.
		assertEquals(Main.class.getName(), startedLater().getComponent().getClassName());
	}

	@Test
	public void startAllAndStopAllActions() throws Exception
	{
		server.put("/s.bin", TestServer.data(800), null);
		DownloadItem stopped = new DownloadItem(server.url("/s.bin"), "s.bin");
		AEditor editor = open(new Intent("com.dv.get.ACTION_START_ALL"));
		assertTrue(editor.isFinishing());
		// START_ALL sends Back the intent with "pos" set to -2.
		assertEquals(-2, runService().getIntExtra("pos", 0));
		assertTrue(waitFor(() -> stopped.status == 2, 10000));

		assertTrue(open(new Intent("com.dv.get.ACTION_STOP_ALL")).isFinishing());
		// STOP_ALL also finishes at once, and Main.busy is false afterwards.
		assertFalse(Main.busy);
	}
}
