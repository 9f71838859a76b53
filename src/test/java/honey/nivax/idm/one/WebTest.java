/*
 * Runs the browser activity Web under Robolectric against HTML pages served by TestServer. setUp
 * resets Web's static tabs, selections, icon cache, view, adapter and auth count. It also swaps
 * the WebView provider for a proxy that answers getWebIconDatabase with a do-nothing database and
 * passes every other call to Robolectric's factory. Tests open the activity and type into the
 * address bar with go(), then call load(). load fetches the address the view last got and calls
 * the view's clients back with an auth request, a download, or page start, progress and finish.
 * Drawer, bookmark and history rows are read through their adapters, bound as the lists would bind
 * them.
 */
package honey.nivax.idm.one;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import honey.nivax.idm.one.download.BookStore;
import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.ListEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The built-in browser (jobs J19-J27) against pages served on loopback. Robolectric's WebView only
 * records what it is given, so load() plays the engine: it asks the server for that address and
 * tells the view's clients what came back.
 */
public class WebTest extends AppTest
{
	TestServer server;
	ActivityController<Web> controller;
	Web web;
	/**
	 * Addresses of three empty HTML pages, served afresh for each test.
	 */
	String a, b, c;

	@Before
	public void setUp() throws Exception
	{
		server = new TestServer();
		a = page("/a.html");
		b = page("/b.html");
		c = page("/c.html");
		// Web keeps this state in static fields, so each test clears it rather than inherit tabs,
		// selections or icons from an earlier one.
		Web.tabs.clear();
		Web.selectedEntries.clear();
		Web.bitmapCache.clear();
		Web.webView = null;
		Web.webAdapter = null;
		Web.authAttempts = 0;
		// A device's WebView provider serves the icon database (and ignores it); Robolectric's has none.
		final WebIconDatabase icons = new WebIconDatabase()
		{
			public void open(String path) {}
			public void close() {}
			public void removeAllIcons() {}
			public void requestIconForPageUrl(String url, IconListener listener) {}
			public void bulkRequestIconForPageUrl(ContentResolver resolver, String where, IconListener listener) {}
			public void retainIconForPageUrl(String url) {}
			public void releaseIconForPageUrl(String url) {}
		};
		// ShadowWebView holds the provider factory. The proxy implements the same interfaces and
		// forwards every method except getWebIconDatabase, which returns the empty database above.
		final Object factory = ReflectionHelpers.callStaticMethod(ShadowWebView.class, "getFactory");
		// Placing the proxy in WebViewFactory's sProviderInstance makes WebView code that asks the
		// provider for the icon database get the do-nothing one.
		ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory"), "sProviderInstance",
			Proxy.newProxyInstance(getClass().getClassLoader(), factory.getClass().getInterfaces(),
				(proxy, method, args) -> method.getName().equals("getWebIconDatabase") ? icons : method.invoke(factory, args)));
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private String page(String path)
	{
		// Every page is the same empty document sent as text/html, so load() treats it as a page
		// rather than a download.
		server.put(path, "<html></html>".getBytes(), "text/html");
		return server.url(path);
	}

	/** Opens the browser as Main's browser button does (ModeW 1), or with the given intent. */
	private void open(Intent intent)
	{
		controller = Robolectric.buildActivity(Web.class, intent != null ? intent :
			new Intent(RuntimeEnvironment.getApplication(), Web.class).putExtra("ModeW", 1));
		// setup takes the activity through create, start, post-create, resume and visible; idle
		// then runs what it posted.
		web = controller.setup().get();
		idle();
	}

	/** Types into the address bar and presses Enter. */
	private void go(String text)
	{
		Web.addressEdit.setText(text);
		// Only an ACTION_DOWN event is sent, so the address bar must act on the key press alone.
		Web.addressEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	private static String loaded()
	{
		return shadowOf(Web.webView).getLastLoadedUrl();
	}

	/** The engine's part for the address the view was last given; a login the auth handler gets is sent on a later retry. */
	private void load(final WebView view, String login) throws Exception
	{
		// Fetches over a real HttpURLConnection, so the server's settings for the path, such as a
		// login, decide what the clients are told.
		String url = shadowOf(view).getLastLoadedUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (login != null) connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes()));
		WebViewClient client = shadowOf(view).getWebViewClient();
		// A 401 goes to the client's auth callback. The handler's proceed posts a retry with
		// user:password to the main looper, so the retry runs on a later idle, not inside the
		// dialog's click.
		if (connection.getResponseCode() == 401) client.onReceivedHttpAuthRequest(view, new HttpAuthHandler()
		{
			@Override
			public void proceed(String user, String password)
			{
				new Handler(Looper.getMainLooper()).post(() ->
				{
					try {load(view, user + ":" + password);}
					catch (Exception e) {throw new RuntimeException(e);}
				});
			}
		}, Uri.parse(url).getHost(), "test");
		else if (!connection.getContentType().startsWith("text/html"))
			shadowOf(view).getDownloadListener().onDownloadStart(url, view.getSettings().getUserAgentString(),
				connection.getHeaderField("Content-Disposition"), connection.getContentType(), connection.getContentLengthLong());
		else
		{
			// For HTML the address is pushed to the shadow's history first, so goBack and
			// goForward have entries. The start, full progress and finish callbacks then run in
			// that order.
			shadowOf(view).pushEntryToHistory(url);
			client.onPageStarted(view, url, null);
			shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
			client.onPageFinished(view, url);
		}
	}

	private void load(WebView view) throws Exception
	{
		load(view, null);
		idle();
	}

	/** The rows of the drawer's group (0 tabs, 1 switches), as the drawer binds them. */
	private View drawerRow(int group, int child)
	{
		// Passing no convert view makes the adapter bind a new row each call, so the row reflects
		// the adapter's current data.
		return web.drawerList.getExpandableListAdapter().getChildView(group, child, false, null, web.drawerList);
	}

	private List<String> tabRows()
	{
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < web.drawerList.getExpandableListAdapter().getChildrenCount(0); i++)
			titles.add(((TextView) drawerRow(0, i).findViewById(R.id.win_title)).getText().toString());
		return titles;
	}

	private static ListView list(int page)
	{
		// Each slot's view holds the list of one page, 0 for bookmarks and 1 for history.
		return (ListView) Web.slots[page].getView().findViewById(R.id.list);
	}

	/** The addresses the bookmark (0) or history (1) page shows, once its refresh has run. */
	private List<String> bookRows(int page) throws Exception
	{
		// The page refreshes its list in the background, so this waits until the adapter's count
		// matches the store's. The wait's result is not asserted, so after 3 seconds the rows are
		// read as they are.
		waitFor(() -> list(page).getAdapter().getCount() == BookStore.list(page).size(), 3000);
		List<String> links = new ArrayList<>();
		for (int i = 0; i < list(page).getAdapter().getCount(); i++)
			links.add(((TextView) list(page).getAdapter().getView(i, null, list(page)).findViewById(R.id.book_link)).getText().toString());
		return links;
	}

	private static Intent started()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void opensAddressSearchIntentAndSuggestion() throws Exception
	{
		// A bookmark created before the browser opens is the one the address bar later suggests.
		new ListEntry(0, b, "B");
		open(null);
		assertEquals(View.VISIBLE, web.findViewById(R.id.webpager).getVisibility());
		go(a.substring("http://".length()));
		assertEquals(a, loaded());
		load(Web.webView);
		assertEquals(View.VISIBLE, web.findViewById(R.id.webmain).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.webpager).getVisibility());
		assertEquals(a, Web.addressEdit.getHint().toString());
		// Text with a space is not an address, so it becomes a search with the space encoded as
		// %20.
		go("two words");
		assertEquals("https://www.google.com/search?q=two%20words", loaded());
		// Typing offers the bookmark; picking it opens it.
		Web.addressEdit.setText("http");
		// Suggestions fill in asynchronously; the text http matches the one bookmark.
		assertTrue(waitFor(() -> Web.addressEdit.getAdapter().getCount() == 1, 3000));
		// This ListView only carries the adapter to the item-click listener, as the drop-down
		// would.
		ListView dropDown = new ListView(web);
		dropDown.setAdapter(Web.addressEdit.getAdapter());
		Web.addressEdit.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
		assertEquals(b, loaded());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(c));
		// The manifest must route VIEW of an http address to Web, and SEND of plain text below.
		assertEquals(Web.class.getName(), web.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		controller.newIntent(view);
		assertEquals(c, loaded());
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "green figs");
		assertTrue(web.getPackageManager().queryIntentActivities(send, 0).stream().anyMatch(r -> r.activityInfo.name.equals(Web.class.getName())));
		controller.newIntent(send);
		assertEquals("https://www.google.com/search?q=green%20figs", loaded());
		// Shared text with a leading space and no scheme is still taken as address a.
		controller.newIntent(send.putExtra(Intent.EXTRA_TEXT, " " + a.substring("http://".length())));
		assertEquals(a, loaded());
		// The page shown again keeps its view.
		WebView shown = Web.webView;
		// Opening the page already shown reuses the same WebView, still attached to the webview
		// container.
		controller.newIntent(view.setData(Uri.parse(a)));
		assertSame(shown, Web.webView);
		assertSame(web.findViewById(R.id.webview), shown.getParent());
	}

	/** A theme change restarts the browser: the new instance is created before the old one is destroyed. */
	@Test
	public void themeChangeRestartKeepsThePage() throws Exception
	{
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(a)));
		load(Web.webView);
		// A new theme value makes the next resume finish Web and start it again.
		settings("COLR_THEM_2", "0");
		Pref.loadTheme();
		controller.pause().resume();
		assertTrue(web.isFinishing());
		// The new instance is built from the intent the old one started. The old one is then
		// paused, stopped and destroyed, so its destroy must leave the shared WebView and the tabs
		// to the new one.
		Web restarted = Robolectric.buildActivity(Web.class, started()).setup().get();
		controller.pause().stop().destroy();
		assertSame(restarted.findViewById(R.id.webview), Web.webView.getParent());
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.webmain).getVisibility());
		assertEquals(a, loaded());
		assertFalse(Web.tabs.isEmpty());
	}

	@Test
	public void tabsPopUpSwitchBackForwardClose() throws Exception
	{
		open(null);
		go(a);
		load(Web.webView);
		WebView first = Web.webView;
		// The engine hands onCreateWindow a WebViewTransport inside a Message. Web is expected to
		// put a new WebView there and make it current.
		Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		message.obj = first.new WebViewTransport();
		shadowOf(first).getWebChromeClient().onCreateWindow(first, false, true, message);
		WebView popUp = Web.webView;
		assertNotSame(first, popUp);
		idle();
		// The toast ends with string s3641 in lower case.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Util.getString(R.string.s3641).toLowerCase()));
		popUp.loadUrl(b);
		load(popUp);
		// The first row carries the s3641 label, then the tabs newest first: the pop-up showing b,
		// then the first page showing a.
		assertEquals(Arrays.asList(Util.getString(R.string.s3641), b, a), tabRows());
		// Picking the first page's tab (group 0 is at 0, its rows at 1-3) shows it; the browser stays (S3).
		web.drawerList.performItemClick(null, 3, 0);
		idle();
		assertSame(first, Web.webView);
		assertSame(web.findViewById(R.id.webview), first.getParent());
		assertFalse(web.isFinishing());
		// Overriding with c loads it in the same view, so that view's history becomes a, then c.
		shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, c);
		load(first);
		// Back returns to a through the view's goBack, and the forward item goes to c again; each
		// is invoked once.
		web.onBackPressed();
		assertEquals(a, Web.currentUrl);
		assertEquals(1, shadowOf(first).getGoBackInvocations());
		shadowOf(web).clickMenuItem(R.id.menu_forward);
		assertEquals(c, Web.currentUrl);
		assertEquals(1, shadowOf(first).getGoForwardInvocations());
		// Closing the tab shows its neighbour, the pop-up.
		shadowOf(web).clickMenuItem(R.id.menu_close);
		assertSame(popUp, Web.webView);
		assertEquals(Arrays.asList(Util.getString(R.string.s3641), b), tabRows());
		// The close icon of the shown tab leaves the bookmark pages, and with one tab left the browser.
		drawerRow(0, 1).findViewById(R.id.win_close).performClick();
		assertEquals(View.VISIBLE, web.findViewById(R.id.webpager).getVisibility());
		assertTrue(web.isFinishing());
	}

	@Test
	public void bookmarkAndHistoryPages() throws Exception
	{
		open(null);
		go(a);
		load(Web.webView);
		// The bookmark item saves the shown page and confirms with toast new09.
		shadowOf(web).clickMenuItem(R.id.menu_book);
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Util.getString(R.string.new09)));
		// Closing the only tab returns to the pager, whose pages list the new bookmark and the
		// history entry the load created.
		shadowOf(web).clickMenuItem(R.id.menu_close);
		assertEquals(View.VISIBLE, web.findViewById(R.id.webpager).getVisibility());
		assertEquals(Arrays.asList(a), bookRows(0));
		assertEquals(Arrays.asList(a), bookRows(1));
		// The bookmark page's title gives the entry count in brackets.
		assertEquals(Util.getString(R.string.s3071) + " (1)", Web.pagerAdapter.getPageTitle(0));
		list(0).performItemClick(null, 0, 0);
		assertEquals(a, loaded());
		// Both lists are stored: a new process reads them back.
		clear(BookStore.class, "lists");
		assertEquals(a, BookStore.list(0).get(0).url);
		assertEquals(a, BookStore.list(1).get(0).url);
	}

	/** Clicks an item of the selection's action bar. */
	private static void action(int id)
	{
		Web.actionMode.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	private void longPress(int row)
	{
		list(0).getOnItemLongClickListener().onItemLongClick(list(0), null, row, row);
		idle();
	}

	@Test
	public void bookmarkSelectionActions() throws Exception
	{
		// Each new entry goes to the top, so adding a, b, c lists c, b, a.
		for (String address : new String[] {a, b, c}) new ListEntry(0, address, address);
		open(null);
		assertEquals(Arrays.asList(c, b, a), bookRows(0));
		longPress(0);
		assertNotNull(Web.actionMode);
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_contex).getVisibility());
		action(R.id.menu_select);
		assertEquals(3, Web.selectedEntries.size());
		// Selecting all and then inverting leaves nothing selected, which ends the action mode.
		action(R.id.menu_invert);
		assertNull(Web.actionMode);
		longPress(1);
		// Row 1 is b; moving it down gives c, a, b, and menu_begin then moves it to the top: b, c,
		// a.
		web.findViewById(R.id.contex_down).performClick();
		assertEquals(Arrays.asList(c, a, b), bookRows(0));
		action(R.id.menu_begin);
		assertEquals(Arrays.asList(b, c, a), bookRows(0));
		// Edits the still-selected b. The dialog opens with its address, and the title entered as
		// "Bee " must be stored as "Bee".
		action(R.id.menu_edit);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(b, ((TextView) dialog.findViewById(R.id.edit_text2)).getText().toString());
		((TextView) dialog.findViewById(R.id.edit_text1)).setText("Bee ");
		((TextView) dialog.findViewById(R.id.edit_text2)).setText(b + "?x");
		dialog.findViewById(R.id.dialog_okay).performClick();
		// Lets 50 ms of main-looper time pass so the dismissal that the click posted runs.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertFalse(dialog.isShowing());
		// Row 2 is now a. Removing it confirms with toast new11 and leaves b?x and c.
		longPress(2);
		action(R.id.menu_remove);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(Util.getString(R.string.new11)));
		assertEquals(Arrays.asList(b + "?x", c), bookRows(0));
		clear(BookStore.class, "lists");
		assertEquals("Bee", BookStore.list(0).get(0).title);
		assertEquals(Arrays.asList(b + "?x", c), Arrays.asList(BookStore.list(0).get(0).url, BookStore.list(0).get(1).url));
	}

	@Test
	public void drawerTogglesStoredAndAppliedToNextLoad() throws Exception
	{
		open(null);
		// Tapping the second group's heading (after group 0 and its one row) opens the switches.
		web.drawerList.performItemClick(null, 2, 1);
		assertEquals(1, Web.expandedGroup);
		View row = drawerRow(1, 0);
		// Clicks each of the four switches once. The next load must then run with images and
		// JavaScript off and user agent Util.userAgents[2]. With history off, that load adds
		// nothing to list 1.
		for (int id : new int[] {R.id.check_count_w2, R.id.check_count_w3, R.id.check_count_w4, R.id.check_count_w5})
			row.findViewById(id).performClick();
		assertEquals(Util.getString(R.string.s3347), ((TextView) row.findViewById(R.id.check_count_w2)).getText().toString());
		assertEquals(Util.getString(R.string.s3346), ((TextView) row.findViewById(R.id.check_count_w5)).getText().toString());
		go(a);
		WebSettings settings = Web.webView.getSettings();
		assertFalse(settings.getLoadsImagesAutomatically());
		assertFalse(settings.getJavaScriptEnabled());
		assertEquals(Util.userAgents[2], settings.getUserAgentString());
		load(Web.webView);
		assertTrue(BookStore.list(1).isEmpty());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(web);
		assertFalse(prefs.getBoolean("BROW_IMAG", true) || prefs.getBoolean("BROW_JAVA", true) || prefs.getBoolean("BROW_HIST", true));
		assertTrue(prefs.getBoolean("BROW_DESK", false));
	}

	@Test
	public void downloadLinkAndVideoOpenTheEditor() throws Exception
	{
		server.put("/f.bin", TestServer.data(1000), null);
		// commit, not apply, so the value is on disk before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("BROW_FIND", true).commit();
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(a)));
		load(Web.webView);
		// A video the page plays is offered once for the page (S4).
		shadowOf(Web.webView).getWebViewClient().onLoadResource(Web.webView, server.url("/v1.mp4"));
		// The editor gets the video's address, the page as BackUP, and a file name ending in .mp4.
		Intent editor = started();
		assertEquals(AEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals(server.url("/v1.mp4"), editor.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(a, editor.getStringExtra("BackUP"));
		assertTrue(editor.getStringExtra("com.android.extra.filename").endsWith(".mp4"));
		// A second video on the same page opens nothing.
		shadowOf(Web.webView).getWebViewClient().onLoadResource(Web.webView, server.url("/v2.mp4"));
		assertNull(started());
		// The page sets a cookie, and the user taps a link to a file.
		CookieManager.getInstance().setCookie(a, "sid=7");
		// A link to a non-HTML file reaches the download listener through load(). That opens the
		// editor with the page's cookies and finishes the browser.
		shadowOf(Web.webView).getWebViewClient().shouldOverrideUrlLoading(Web.webView, server.url("/f.bin"));
		load(Web.webView);
		editor = started();
		assertEquals(AEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals(server.url("/f.bin"), editor.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(a, editor.getStringExtra("BackUP"));
		assertEquals("sid=7", editor.getStringExtra("Cookies"));
		assertTrue(web.isFinishing());
	}

	@Test
	public void loginPromptRememberedForHost() throws Exception
	{
		// The page needs Basic auth as ann:pw. It is on the same loopback host as a, so the
		// credentials stored for that host apply.
		server.put("/s.html", "<html></html>".getBytes(), "text/html").login = "ann:pw";
		String host = Uri.parse(a).getHost();
		// A stored login that no longer works is tried, then the user is asked.
		CredentialStore.saveCredentials(host, "ann", "old");
		open(null);
		go(server.url("/s.html"));
		// The first answer is 401, so the handler is called with the old password; the dialog
		// shows once that has failed.
		load(Web.webView);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((TextView) dialog.findViewById(R.id.edit_text1)).setText("ann");
		((TextView) dialog.findViewById(R.id.edit_text2)).setText("pw");
		// OK hands ann and pw to the handler, whose posted retry loads the page while the looper
		// runs 50 ms, so the tab row then shows the address.
		dialog.findViewById(R.id.dialog_okay).performClick();
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertFalse(dialog.isShowing());
		assertEquals(server.url("/s.html"), tabRows().get(1));
		// In a new process the stored login is sent without asking.
		clear(CredentialStore.class, "entries");
		go(server.url("/s.html"));
		load(Web.webView);
		// No new dialog opened, and the server's recorded header proves the stored login was sent.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes()), server.lastHeaders.get("/s.html").get("authorization"));
	}

	@Test
	public void siteIconSavedAndShown() throws Exception
	{
		open(null);
		go(a);
		load(Web.webView);
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		// The icon must go both onto the tab row as the same bitmap and into a cache file named
		// after the host. The file is written in the background, hence the wait.
		shadowOf(Web.webView).getWebChromeClient().onReceivedIcon(Web.webView, icon);
		ImageView tabIcon = (ImageView) drawerRow(0, 1).findViewById(R.id.win_icon);
		assertSame(icon, ((BitmapDrawable) tabIcon.getDrawable()).getBitmap());
		File file = new File(web.getCacheDir(), Uri.parse(a).getHost());
		assertTrue(waitFor(() -> file.length() > 0, 3000));
		// In a new process a bookmark of the site shows the saved icon.
		Web.bitmapCache.clear();
		new ListEntry(0, b, "B");
		shadowOf(web).clickMenuItem(R.id.menu_close);
		assertEquals(Arrays.asList(b), bookRows(0));
		assertTrue(waitFor(() -> ((ImageView) list(0).getAdapter().getView(0, null, list(0)).findViewById(R.id.book_icon))
			.getDrawable() instanceof BitmapDrawable, 3000));
	}

	private boolean offers(int id)
	{
		// A fresh RoboMenu run through onCreateOptionsMenu shows which items the activity offers
		// in its current state.
		RoboMenu menu = new RoboMenu(web);
		web.onCreateOptionsMenu(menu);
		return menu.findItem(id) != null;
	}

	@Test
	public void menusAndFooter() throws Exception
	{
		open(null);
		assertFalse(offers(R.id.menu_book));
		go(a);
		// While a page loads, menu_stop is offered instead of menu_anew; after the load it is the
		// other way round.
		assertTrue(offers(R.id.menu_stop) && !offers(R.id.menu_anew));
		shadowOf(web).clickMenuItem(R.id.menu_stop);
		load(Web.webView);
		assertTrue(offers(R.id.menu_anew) && !offers(R.id.menu_stop));
		shadowOf(web).clickMenuItem(R.id.menu_home);
		assertEquals(Main.class.getName(), started().getComponent().getClassName());
		shadowOf(web).clickMenuItem(R.id.menu_pref);
		assertEquals(Pref.class.getName(), started().getComponent().getClassName());
		web.findViewById(R.id.footer_home).performClick();
		assertEquals(Main.class.getName(), started().getComponent().getClassName());
		web.findViewById(R.id.footer_pref).performClick();
		assertEquals(Pref.class.getName(), started().getComponent().getClassName());
		// Exit from the menu and from the footer each finish the activity once the main looper
		// runs; the footer check needs a freshly opened browser.
		shadowOf(web).clickMenuItem(R.id.menu_exit);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertTrue(web.isFinishing());
		open(null);
		web.findViewById(R.id.footer_exit).performClick();
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertTrue(web.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw720dp")
	public void largeScreensOfferTheWideBrowserLayout() throws Exception
	{
		// With sw720dp the browser uses the layout that has webdrawer_layout.
		open(null);
		assertNotNull(web.findViewById(R.id.webdrawer_layout));
		Pref pref = Robolectric.buildActivity(Pref.class).setup().get();
		// Clicking BROW_LEFT sets Pref.browserLeft and restarts the browser. Web.activity is then
		// a new instance whose layout has webdrawer_list but no webdrawer_layout.
		pref.screen.findPreference("BROW_LEFT").performClick(pref.screen);
		idle();
		assertTrue(Pref.browserLeft);
		assertNotSame(web, Web.activity);
		assertNull(Web.activity.findViewById(R.id.webdrawer_layout));
		assertNotNull(Web.activity.findViewById(R.id.webdrawer_list));
	}
}
