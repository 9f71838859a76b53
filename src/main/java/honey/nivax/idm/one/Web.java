/*
 * Runs an in-app browser screen that switches between a two-page list pager and a WebView showing
 * the current address, with an optional side drawer and a context bar for selected list entries.
 * Most state lives in static fields, so helper classes and later instances reach the same views,
 * tabs, selection and addresses through the class rather than an instance. Typed or received
 * addresses go through navigate, which normalises them and hands them to loadUrl. loadUrl creates
 * or reuses the WebView, and updateViewState then picks which half of the layout is visible, with
 * an empty currentUrl meaning the lists. Closing goes through closeTab and removeTab, and the
 * setXIfChanged helpers keep the last applied value as a tag on each view so repeated list binding
 * skips redundant updates.
 */
package honey.nivax.idm.one;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebHistoryItem;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import honey.nivax.idm.one.download.BookStore;
import honey.nivax.idm.one.download.DownloadQueue;
import honey.nivax.idm.one.download.ListEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements View.OnClickListener so the context menu buttons and the drawer footer buttons all
 * route to onClick.
 */
public class Web extends ActionBarActivity implements View.OnClickListener
{
	/**
	 * The most recently created instance; onDestroy compares against it, and static helpers use it
	 * as the Context and for finish, recreate and action modes.
	 */
	public static ActionBarActivity activity;
	/**
	 * Both are set in onResume; active is cleared again in onPause while resumed stays set.
	 */
	public static volatile boolean resumed, active;
	static Resources resources;
	private static ActionBar actionBar;
	/**
	 * fullMode is the pager page restored in onResume and also the list index passed to
	 * BookStore.moveUp and moveDown; it and expandedGroup are persisted under WEB_FULL and
	 * WEB_CATS.
	 */
	public static volatile int fullMode, authAttempts, expandedGroup;
	/**
	 * Titles of the two pager pages, refilled in every onCreate.
	 */
	static ArrayList titles = new ArrayList();
	/**
	 * Static, so tabs outlive a recreated instance; onCreate adds a first entry only when the list
	 * is empty, and onDestroy of the current instance clears it.
	 */
	static ArrayList tabs = new ArrayList();
	/**
	 * Both slots are reset to null in every onCreate.
	 */
	static WebListFragment[] slots = new WebListFragment[2];
	static ActionMode actionMode;
	
	/**
	 * Reset to false when the context menu is set up in onCreate and set by markContextDismissed.
	 */
	static boolean contextDismissed;
	ExpandableListView drawerList;
	static RelativeLayout drawerPanel, contextMenuLayout;
	static Animation contextAnimation;
	static PagerAdapter pagerAdapter;
	static AutoCompleteTextView addressEdit;
	static DrawerLayout drawerLayout;
	static Paint bgPaint, accentPaint;
	static Canvas progressCanvas;
	/**
	 * One pixel tall and Pref.topWindowWidth wide; the progress image stretches it with FIT_XY,
	 * drawn with bgPaint and accentPaint.
	 */
	static Bitmap progressBitmap;
	static ImageView progressImage;
	private static WebListAdapter drawerAdapter;
	private static RelativeLayout webMainLayout;
	static BookAdapter webAdapter;
	static RelativeLayout webViewContainer;
	/**
	 * Host name to icon bitmap; showIcon replaces a recycled bitmap found here with null.
	 */
	static HashMap bitmapCache = new HashMap();
	/**
	 * These cached fields only hold the tag read by the latest setXIfChanged call; the per-view
	 * cache itself is each view's tag.
	 */
	static Integer cachedIconRes;
	private static String cachedText;
	static Boolean cachedBold;
	private static Integer cachedColor;
	/**
	 * webMode 1 marks the list view and is set by updateViewState on an empty address; back
	 * handling reads it together with the tab count. editMode is only carried between intents and
	 * saved state here.
	 */
	static int webMode, editMode, loadProgress;
	/**
	 * currentUrl is the shown address, empty for the lists; baseUrl keeps the address that was
	 * current before the latest loadUrl.
	 */
	static String baseUrl, currentUrl, pendingUrl;
	static WebView webView;
	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
	private static ViewPager pager;
	private int themeMode;
	/**
	 * Entries picked in the lists; onClick applies the context actions to them and clearSelection
	 * empties them.
	 */
	static ArrayList selectedEntries = new ArrayList();
	private LoadTask loadTask;
	
	static void markContextDismissed()
	{
		contextDismissed = true;
	}
	
	static void clearActionMode()
	{
		actionMode = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set first, since the SharedPreferences lookup below and the static helpers use it.
		if(Util.appContext == null)Util.appContext = getApplicationContext();
		Pref.loadTheme();
		themeMode = Pref.themeIndex;
		// The theme must be applied before super.onCreate and setContentView so inflated views
		// pick it up; themeMode is kept for the check in onResume.
		setTheme(themeMode == 0? R.style.ThemeLight: R.style.ThemeBlack);
		resources = getResources();
		try
		{
			super.onCreate(savedInstanceState);
			// The full layout is used only when Pref.browserLeft is set and the edit_maxline
			// resource equals 4. Any failure inflating finishes the activity before views are
			// looked up.
			setContentView(Pref.browserLeft && resources.getInteger(R.integer.edit_maxline) == 4? R.layout.activity_web_full: R.layout.activity_web);
		}
		catch(Throwable e)
		{
			finish();
			return;
		}
		activity = Web.this;
		// The default user agent is read once from a throwaway WebView; if that fails the first
		// entry of Util.userAgents is used.
		if(Util.userAgent == null)
		{
			try{Util.userAgent = new WebView(activity).getSettings().getUserAgentString();}
			catch(Throwable e){Util.userAgent = Util.userAgents[0];}
		}
		// Preferences are reapplied whenever Util.isReady reports false; onResume repeats the same
		// check.
		if(!Util.isReady(getApplicationContext()))Pref.applyPreferences();
		// List binding and the highlight helpers read these colours from ViewHolder.
		ViewHolder.selectedColor = resources.getColor(R.color.tabs_sele);
		ViewHolder.normalColor = resources.getColor(Pref.themeIndex == 0? R.color.light_drawer_child_text: R.color.black_drawer_child_text);
		ViewHolder.placeholderView = getLayoutInflater().inflate(R.layout.item_empty, null);
		getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The site icon database lives in the private icons directory and is closed again in
		// onDestroy.
		WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
		webMainLayout = (RelativeLayout)findViewById(R.id.webmain);
		webViewContainer = (RelativeLayout)findViewById(R.id.webview);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Util.appContext);
		// Restored here and written back in onPause. expandedGroup -1 means no drawer group is
		// expanded.
		fullMode = preferences.getInt("WEB_FULL", 0);
		expandedGroup = preferences.getInt("WEB_CATS", 0);
		slots[0] = null;
		slots[1] = null;
		titles.clear();
		titles.add(Util.getString(R.string.s3640));
		titles.add(Util.getString(R.string.s3340));
		if(tabs.size() == 0)
		{
			tabs.add(new ListEntry().with("", Util.getString(R.string.s3641)));
		}
		// Each instance starts with no page, so the first onNewIntent sees an empty old address
		// and always navigates.
		loadProgress = 0;
		baseUrl = "";
		currentUrl = "";
		pendingUrl = null;
		bgPaint = new Paint();
		accentPaint = new Paint();
		bgPaint.setColor(Pref.backColor);
		accentPaint.setColor(Pref.progressColor);
		try
		{
			// If the bitmap or image cannot be set up, progressImage is left null and the screen
			// still opens.
			progressBitmap = Bitmap.createBitmap(Pref.topWindowWidth, 1, Bitmap.Config.ARGB_8888);
			progressCanvas = new Canvas(progressBitmap);
			progressImage = (ImageView)findViewById(R.id.webprogress);
			progressImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		catch(Throwable e)
		{
			progressImage = null;
		}
		try
		{
			// A layout without the context menu leaves contextMenuLayout null, which the selection
			// code checks; any failure while wiring it finishes the activity.
			contextMenuLayout = (RelativeLayout)findViewById(R.id.web_contex);
			if(contextMenuLayout != null)
			{
				contextMenuLayout.setBackgroundResource(Pref.themeIndex == 0? R.color.light_contex_background: R.color.black_contex_background);
				contextMenuLayout.findViewById(R.id.contex_remove_icon).setBackgroundResource(Pref.themeIndex == 0? R.drawable.menu_remove: R.drawable.menu_remove_black);
				contextMenuLayout.findViewById(R.id.contex_anew_icon).setBackgroundResource(Pref.themeIndex == 0? R.drawable.menu_anew: R.drawable.menu_anew_black);
				contextMenuLayout.findViewById(R.id.contex_edit_icon).setBackgroundResource(Pref.themeIndex == 0? R.drawable.menu_edit: R.drawable.menu_edit_black);
				contextMenuLayout.findViewById(R.id.contex_down_icon).setBackgroundResource(Pref.themeIndex == 0? R.drawable.menu_down: R.drawable.menu_down_black);
				contextMenuLayout.findViewById(R.id.contex_up_icon).setBackgroundResource(Pref.themeIndex == 0? R.drawable.menu_up: R.drawable.menu_up_black);
				((TextView)contextMenuLayout.findViewById(R.id.contex_remove_text)).setTextColor(ViewHolder.normalColor);
				((TextView)contextMenuLayout.findViewById(R.id.contex_anew_text)).setTextColor(ViewHolder.normalColor);
				((TextView)contextMenuLayout.findViewById(R.id.contex_edit_text)).setTextColor(ViewHolder.normalColor);
				((TextView)contextMenuLayout.findViewById(R.id.contex_down_text)).setTextColor(ViewHolder.normalColor);
				((TextView)contextMenuLayout.findViewById(R.id.contex_up_text)).setTextColor(ViewHolder.normalColor);
				contextMenuLayout.findViewById(R.id.contex_remove).setOnClickListener(Web.this);
				contextMenuLayout.findViewById(R.id.contex_anew).setOnClickListener(Web.this);
				contextMenuLayout.findViewById(R.id.contex_edit).setOnClickListener(Web.this);
				contextMenuLayout.findViewById(R.id.contex_down).setOnClickListener(Web.this);
				contextMenuLayout.findViewById(R.id.contex_up).setOnClickListener(Web.this);
				contextAnimation = AnimationUtils.loadAnimation(activity, R.anim.contex);
				contextMenuLayout.setAnimation(contextAnimation);
				contextDismissed = false;
			}
		}
		catch(Throwable e)
		{
			finish();
			return;
		}
		actionBar = getSupportActionBar();
		try
		{
			actionBar.setHomeButtonEnabled(true);
		}
		catch(Throwable e)
		{
		}
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.item_address);
		// The address field lives in the action bar's custom view; suggestions come from
		// BookStore, and key, focus and item-click handling are delegated to helper listeners.
		addressEdit = (AutoCompleteTextView)actionBar.getCustomView().findViewById(R.id.linkEdit);
		addressEdit.setAdapter(new ArrayAdapter<String>(Web.this, R.layout.item_dropdown, R.id.dropdown_text1, BookStore.getSuggestions()));
		addressEdit.setOnItemClickListener(new WebItemClickListener(Web.this));
		addressEdit.setOnKeyListener(new EnterKeyListener2(Web.this));
		addressEdit.setOnFocusChangeListener(new FocusChangeListener(Web.this));
		drawerLayout = (DrawerLayout)findViewById(R.id.webdrawer_layout);
		// When the layout has no DrawerLayout, no toggle is built, the action bar shows the app
		// title instead and the list gets the drawer background itself.
		if(drawerLayout != null)
		{
			drawerLayout.closeDrawers();
			drawerToggle = new DrawerStateListener(Web.this, Web.this, drawerLayout);
			try
			{
				actionBar.setElevation(0f);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			catch(Throwable e)
			{
			}
			drawerLayout.addDrawerListener(drawerToggle);
			drawerPanel = (RelativeLayout)findViewById(R.id.webdrawer_relative);
			drawerPanel.setBackgroundResource(Pref.themeIndex == 0? R.color.light_drawer_background: R.color.black_drawer_background);
			RelativeLayout footer = (RelativeLayout)drawerPanel.findViewById(R.id.webdrawer_footer);
			if(footer != null)
			{
				footer.setBackgroundResource(Pref.themeIndex == 0? R.color.light_contex_background: R.color.black_contex_background);
				footer.findViewById(R.id.footer_exit_icon).setBackgroundResource(Pref.themeIndex == 0? R.drawable.menu_exit: R.drawable.menu_exit_black);
				footer.findViewById(R.id.footer_pref_icon).setBackgroundResource(Pref.themeIndex == 0? R.drawable.menu_pref: R.drawable.menu_pref_black);
				footer.findViewById(R.id.footer_home_icon).setBackgroundResource(Pref.themeIndex == 0? R.drawable.menu_home: R.drawable.menu_home_black);
				((TextView)footer.findViewById(R.id.footer_exit_text)).setTextColor(ViewHolder.normalColor);
				((TextView)footer.findViewById(R.id.footer_pref_text)).setTextColor(ViewHolder.normalColor);
				((TextView)footer.findViewById(R.id.footer_home_text)).setTextColor(ViewHolder.normalColor);
				footer.findViewById(R.id.footer_home).setOnClickListener(Web.this);
				footer.findViewById(R.id.footer_pref).setOnClickListener(Web.this);
				footer.findViewById(R.id.footer_exit).setOnClickListener(Web.this);
				footer.findViewById(R.id.footer_web).setVisibility(View.GONE);
			}
			// The tab strip indicator is tinted only when edit_maxline is below 4.
			if(resources.getInteger(R.integer.edit_maxline) < 4)
			{
				((PagerTabStrip)findViewById(R.id.webpager_title)).setTabIndicatorColorResource(R.color.tabs_sele);
			}
		}
		else actionBar.setTitle(R.string.app_main);
		drawerAdapter = new WebListAdapter(Web.this);
		drawerList = (ExpandableListView)findViewById(R.id.webdrawer_list);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setDividerHeight(0);
		if(drawerLayout == null)drawerList.setBackgroundResource(Pref.themeIndex == 0? R.color.light_drawer_background: R.color.black_drawer_background);
		drawerList.setOnChildClickListener(new ChildClickListener2(Web.this));
		// Restores the persisted expanded group; -1 leaves all groups collapsed.
		if(expandedGroup != -1)drawerList.expandGroup(expandedGroup);
		drawerList.setOnGroupExpandListener(new GroupExpandListener2(Web.this));
		drawerList.setOnGroupCollapseListener(new GroupCollapseListener2(Web.this));
		drawerList.setOnScrollListener(new ListScrollListener(Web.this));
		pagerAdapter = new WebPagerAdapter(Web.this, getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.webpager);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new PagerPageChangeListener(Web.this));
		// After a restart the saved addresses and modes come back and the saved address is
		// reloaded; a fresh start handles the launching intent as if it were a new one.
		if(savedInstanceState != null)
		{
			currentUrl = savedInstanceState.getString("mUrl");
			baseUrl = savedInstanceState.getString("bUrl");
			webMode = savedInstanceState.getInt("ModeW");
			editMode = savedInstanceState.getInt("ModeE");
			navigate(currentUrl);
		}
		else onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Missing extras default to 0, and any exception while reading them keeps 0.
		webMode = 0;
		try{webMode = intent.getIntExtra("ModeW", 0);}
		catch(Throwable e){}
		editMode = 0;
		try{editMode = intent.getIntExtra("ModeE", 0);}
		catch(Throwable e){}
		String oldUrl, newUrl = null;
		try
		{
			// The address comes from the intent data, falling back to shared EXTRA_TEXT.
			newUrl = intent.getDataString();
			if(newUrl == null)newUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
		}
		catch(Throwable e){}
		// Snapshot of the address before it is replaced, used to tell whether the intent changes
		// the page.
		oldUrl = currentUrl.substring(0);
		if(newUrl != null)
		{
			currentUrl = Util.cleanUrl(newUrl.trim());
			// A different address detaches and drops the current WebView so loadUrl builds a new
			// one.
			if(webView != null && oldUrl.compareTo(currentUrl) != 0)
			{
				webViewContainer.removeView(webView);
				webView = null;
			}
		}
		// For example, the same link sent twice leaves the page as it is; with no address in the
		// intent and an empty old address, navigate gets an empty string and shows the lists.
		if(oldUrl.length() == 0 || oldUrl.compareTo(currentUrl) != 0)navigate(currentUrl);
	}
	
	@Override
	public void onBackPressed()
	{
		// While entries are selected, Back only clears the selection.
		if(selectedEntries.size() == 0)
		{
			// Order: close the drawer, then step back in page history, then close the tab or
			// finish, and only on the list view use the default behaviour.
			if(drawerLayout != null && drawerLayout.isDrawerOpen(drawerPanel))
			{
				drawerLayout.closeDrawer(drawerPanel);
				return;
			}
			else if(webView != null && webView.canGoBack())
			{
				goBack();
			}
			else if(currentUrl.length() != 0)
			{
				// Example: with webMode 0 and two tabs, Back on the first history item finishes;
				// with three tabs the current tab is closed instead.
				if(webMode == 1 || tabs.size() >= 3)closeTab();
				else finish();
			}
			else
			{
				try{super.onBackPressed();}
				catch(Throwable e){}
			}
		}
		else
		{
			clearSelection();
			notifyWebAdapter();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The shared state is the newest instance's: a theme restart destroys this one after the
		// next one is created.
		if(activity != this)
		{
			super.onDestroy();
			return;
		}
		// Only the current instance detaches the WebView, clears the shared tab list and closes
		// the icon database opened in onCreate.
		if(webView != null)
        {
        	webMainLayout.setVisibility(View.GONE);
        	webViewContainer.removeView(webView);
        	webView = null;
        }
		tabs.clear();
		WebIconDatabase.getInstance().close();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// The page is stopped and paused here; onResume resumes it.
		if(webView != null)
		{
			webView.stopLoading();
			webView.onPause();
		}
		// commit writes synchronously, so the page and expanded group are stored before the
		// activity can be killed.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit();
		editor.putInt("WEB_FULL", fullMode);
		editor.putInt("WEB_CATS", expandedGroup);
		editor.commit();
		PromptDialogs.dismiss();
		// The running load task is cancelled; onResume starts a new one.
		if(loadTask != null)loadTask.cancel(true);
		active = false;
		DownloadQueue.save();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(!Util.isReady(getApplicationContext()))Pref.applyPreferences();
		// When Pref.themeIndex no longer matches the theme this instance was built with, the
		// activity restarts with the same intent and no transition.
		if(themeMode != Pref.themeIndex)
		{
			themeMode = Pref.themeIndex;
			Intent intent = getIntent();
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			startActivity(intent);
		}
		else
		{
			resumed = true;
			active = true;
			// Every resume drops webAdapter, clears the selection and moves the pager back to
			// fullMode.
			webAdapter = null;
			clearSelection();
			if(pager != null)
			{
				pager.setCurrentItem(fullMode);
				if(webView != null)
				{
					webView.requestFocus();
					webView.onResume();
				}
				try
				{
					// Loading runs on the shared thread pool with two null parameters; if it
					// cannot start, the activity finishes.
					loadTask = new LoadTask(Web.this);
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null, null });
				}
				catch(Throwable e)
				{
					loadTask = null;
					finish();
				}
			}
			else finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Keys mirror those read back in onCreate.
		savedInstanceState.putString("mUrl", currentUrl);
		savedInstanceState.putString("bUrl", baseUrl);
		savedInstanceState.putInt("ModeW", webMode);
		savedInstanceState.putInt("ModeE", editMode);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// Remove deletes every selected entry from BookStore, then clears the selection.
			case R.id.contex_remove:
				BookStore.removeEntries(selectedEntries);
				clearSelection();
				Util.showToast(R.string.new11);
				break;
			case R.id.contex_anew:
				refreshSelected();
				break;
			// Only the first selected entry is renamed, and the whole selection is cleared
			// afterwards.
			case R.id.contex_edit:
				if(selectedEntries.size() != 0)PromptDialogs.showRenameDialog((ListEntry)selectedEntries.get(0));
				clearSelection();
				break;
			// Up and down move the selection within the list of the current pager page and keep it
			// selected.
			case R.id.contex_down:
				BookStore.moveDown(fullMode, selectedEntries, false);
				break;
			case R.id.contex_up:
				BookStore.moveUp(fullMode, selectedEntries, false);
				break;
			case R.id.footer_home:
				Util.startActivity(new Intent(Util.appContext, Main.class));
				closeDrawerAfter(500);
				break;
			case R.id.footer_pref:
				Util.startActivity(new Intent(Util.appContext, Pref.class));
				closeDrawerAfter(500);
				break;
			// Exit is posted with a 50 ms delay rather than run at once.
			case R.id.footer_exit:
				v.postDelayed(new FinishWebRunnable(Web.this), 50);
				break;
		}
		// Every click, whichever button, refreshes the list adapter so the changes show.
		notifyWebAdapter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean catched;
		// With a drawer present, the hardware Menu key toggles it and is consumed; other keys get
		// the default handling.
		if(drawerLayout != null && keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(drawerLayout.isDrawerOpen(drawerPanel))drawerLayout.closeDrawer(drawerPanel);
			else drawerLayout.openDrawer(drawerPanel);
			catched = true;
		}
		else
		{
			catched = super.onKeyDown(keyCode, event);
		}
		return catched;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean created;
		try
		{
			// With no address the home menu is used; otherwise the browser menu keeps only one of
			// stop and reload, e.g. at loadProgress 100 stop is removed, at 40 reload is removed.
			// A failed inflate returns false so no menu shows.
			if(currentUrl.length() == 0)getMenuInflater().inflate(Pref.themeIndex == 0? R.menu.webhome: R.menu.webhome_black, menu);
			else
			{
				getMenuInflater().inflate(Pref.themeIndex == 0? R.menu.browser: R.menu.browser_black, menu);
				menu.removeItem(loadProgress == 100? R.id.menu_stop: R.id.menu_anew);
			}
			created = true;
		}
		catch(Throwable e)
		{
			created = false;
		}
		return created;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = true;
		if(drawerLayout != null)
		{
			// Home with the drawer closed expands the first group before the toggle opens the
			// drawer.
			if(item.getItemId() == android.R.id.home)
			{
				if(!drawerLayout.isDrawerOpen(drawerPanel))drawerList.expandGroup(0);
			}
			// Items the toggle handles return at once; any other item first closes an open drawer.
			if(drawerToggle.onOptionsItemSelected(item))return processed;
			if(drawerLayout.isDrawerOpen(drawerPanel))drawerLayout.closeDrawer(drawerPanel);
		}
		switch(item.getItemId())
		{
			case R.id.menu_forward:
				// The next history entry is read before goForward so currentUrl and the address
				// hint already name the page being shown.
				WebHistoryItem item2 = webView == null? null: webView.copyBackForwardList().getItemAtIndex(webView.copyBackForwardList().getCurrentIndex() + 1);
				if(item2 != null)
				{
					try
					{
						currentUrl = item2.getUrl();
						addressEdit.setText("");
						addressEdit.setHint(pageTitle(item2));
						webView.goForward();
						webView.requestFocus();
					}
					catch(Throwable e)
					{
					}
				}
				break;
			case R.id.menu_back:
				// Same rule as Back: in list mode or with three or more tabs step back, otherwise
				// finish.
				if(webMode == 1 || tabs.size() >= 3)goBack();
				else finish();
				break;
			case R.id.menu_anew:
				// The field is usually empty while a page shows, and navigate then reloads the
				// current history item.
				navigate(addressEdit.getText().toString().trim());
				break;
			case R.id.menu_book:
				// Mode 0 is the bookmark list; addTabToHistory passes mode 1.
				bookmarkTab(0);
				Util.showToast(R.string.new09);
				break;
			case R.id.menu_stop:
				if(webView != null)webView.stopLoading();
				break;
			case R.id.menu_close:
				closeTab();
				break;
			case R.id.menu_home:
				Util.startActivity(new Intent(Util.appContext, Main.class));
				break;
			case R.id.menu_pref:
				Util.startActivity(new Intent(Util.appContext, Pref.class));
				break;
			case R.id.menu_exit:
				drawerList.postDelayed(new FinishWebTask(Web.this), 50);
				break;
			default:
				break;
		}
		// Every item, handled or not, still reaches the superclass, whose result is returned.
		processed = super.onOptionsItemSelected(item);
		return processed;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator once restored state is applied; errors are ignored.
		if(drawerLayout != null && drawerToggle != null)
		try{drawerToggle.syncState();}
		catch(Throwable e){}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(drawerLayout != null && drawerToggle != null)
		try{drawerToggle.onConfigurationChanged(newConfig);}
		catch(Throwable e){}
	}
	
	// shows the site icon of the entry, loading a cached icon file in the background
	static void showIcon(ImageView imageView, ListEntry entry)
	{
		// A recycled bitmap can't be drawn, so it is forgotten first.
		if(entry.icon != null && entry.icon.isRecycled())entry.icon = null;
		if(entry.icon == null && entry.url.length() != 0)
		{
			// Icons are shared per host: the memory cache and the cache-dir file are both keyed by
			// Util.host of the address.
			String name = Util.host(entry.url);
			entry.icon = (Bitmap)bitmapCache.get(name);
			if(entry.icon != null && entry.icon.isRecycled())
			{
				bitmapCache.put(name, null);
				entry.icon = null;
			}
			if(entry.icon == null)
			{
				File file = new File(Util.appContext.getCacheDir(), name);
				// A background load starts only when the file exists and the entry isn't already
				// loading; meanwhile the default web icon is shown.
				if(file.exists() && !entry.iconLoading)new IconLoadThread(entry, file, name).start();
			}
		}
		try
		{
			if(entry.icon == null)imageView.setImageResource(R.drawable.edit_web);
			else imageView.setImageBitmap(entry.icon);
		}
		catch(Throwable e)
		{
		}
	}
	
	/**
	 * Synchronized on the class; does nothing while no adapter is set, as after each onResume.
	 */
	public static synchronized void notifyWebAdapter()
	{
		if(webAdapter != null)webAdapter.notifyDataSetChanged();
	}
	
	public static synchronized void notifyDrawerAdapter()
	{
		if(drawerAdapter != null)drawerAdapter.notifyDataSetChanged();
	}
	
	public static synchronized void finishActivity()
	{
		// Skipped when there is no instance or it is already finishing.
		if(activity != null && !activity.isFinishing())activity.finish();
	}
	
	// Pref calls these after a browser setting changed: the drawer switches show the new values,
	// and the next load applies them. The layout is chosen in onCreate, so it needs a new instance.
	static void updateSettings()
	{
		notifyDrawerAdapter();
	}
	
	static void updateLayout()
	{
		if(activity != null && !activity.isFinishing())activity.recreate();
	}
	
	static void closeDrawerSoon()
	{
		closeDrawerAfter(100);
	}
	
	/**
	 * Posts the close on the drawer after the given delay in milliseconds; footer buttons use 500
	 * and closeDrawerSoon 100. Does nothing without a drawer.
	 */
	private static void closeDrawerAfter(int delay)
	{
		if(drawerLayout != null)drawerLayout.postDelayed(new CloseDrawerRunnable(), delay);
	}
	
	/**
	 * Empties the selection, hides the context menu and ends any action mode.
	 */
	static void clearSelection()
	{
		selectedEntries.clear();
		if(contextMenuLayout != null)contextMenuLayout.setVisibility(View.GONE);
		if(actionMode != null)actionMode.finish();
	}
	
	static void startSelectionMode()
	{
		// Skipped while finishing; the mode is kept so clearSelection can end it.
		if(activity != null && !activity.isFinishing())actionMode = activity.startSupportActionMode(new ActionModeCallback2());
	}
	
	/**
	 * Each new view gets listeners and clients bound to it; per-load settings such as user agent,
	 * images and JavaScript are left to loadUrl. The last three calls are wrapped so a failure
	 * there still returns the view.
	 */
	static WebView createWebView()
	{
		WebView webView = new WebView(activity);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new FocusTouchListener());
		webView.setDownloadListener(new DownloadStartListener(webView));
		webView.setWebChromeClient(new WebChromeHandler(webView));
		webView.setWebViewClient(new WebPageClient(webView));
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSavePassword(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		try
		{
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		}
		catch(Throwable e)
		{
		}
		return webView;
	}

	static void navigate(String url)
	{
		String tmpUrl = url;
		// An empty address falls back to the current history item when there is a WebView; an
		// address still empty after that only refreshes the view state.
		if(tmpUrl.length() == 0 && webView != null)
		{
			WebHistoryItem historyItem = webView.copyBackForwardList().getCurrentItem();
			if(historyItem != null)tmpUrl = historyItem.getUrl();
		}
		if(tmpUrl.length() != 0 && !Util.isUrl(tmpUrl))tmpUrl = "https://www.google.com/search?q=" + Uri.encode(tmpUrl);
		if(tmpUrl.length() != 0 && !tmpUrl.contains("://"))tmpUrl = "http://" + tmpUrl;
		if(tmpUrl.length() != 0)loadUrl(tmpUrl);
		else updateViewState();
	}
	
	static void loadUrl(String url)
    {
    	// Example: moving from page A to page B sets baseUrl to A, while loading B from the lists
    	// sets baseUrl to B.
    	baseUrl = (currentUrl.length() != 0? currentUrl: url).substring(0);
    	currentUrl = url.substring(0);
		// The WebView is created on the first load and added to the container.
		if(webView == null)
		{
			webView = createWebView();
			webViewContainer.addView(webView);
		}
    	WebSettings webSettings = webView.getSettings();
    	// Settings are reapplied from Pref before every load.
    	webSettings.setUserAgentString(Pref.browserDesktop? Util.userAgents[2]: Util.defaultUserAgent());
        webSettings.setLoadsImagesAutomatically(Pref.browserImages);
        try{webSettings.setJavaScriptEnabled(Pref.browserJava);}
        catch(Throwable e){}
        webView.loadUrl(url);
        webView.requestFocus();
        updateViewState();
    }
	
	private static void goBack()
	{
		// The previous history entry is read first; if none is returned, the tab is closed
		// instead.
		WebHistoryItem item2 = webView == null? null: webView.copyBackForwardList().getItemAtIndex(webView.copyBackForwardList().getCurrentIndex() - 1);
		if(item2 != null)
		{
			try
			{
				webView.goBack();
				webView.requestFocus();
				addressEdit.setText("");
				addressEdit.setHint(pageTitle(item2));
				currentUrl = item2.getUrl();
			}
			catch(Throwable e)
			{
			}
		}
		else closeTab();
	}
	
	static void setAddressFocus(boolean focus)
	{
		// Losing focus hides the keyboard and shows the page title as hint over an empty field,
		// falling back to the raw address; gaining focus shows the keyboard with the address fully
		// selected so typing replaces it.
		if(!focus)
		{
			((InputMethodManager)Util.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
			WebHistoryItem item = webView == null? null: webView.copyBackForwardList().getCurrentItem();
			if(item != null)
			{
				addressEdit.setText("");
				addressEdit.setHint(pageTitle(item));
			}
			else
			{
				addressEdit.setText(currentUrl);
				addressEdit.setHint(Util.getString(R.string.s2442));
			}
		}
		else
		{
			((InputMethodManager)Util.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(addressEdit, 0);
			addressEdit.setText(currentUrl);
			addressEdit.setHint(Util.getString(R.string.s2442));
			addressEdit.selectAll();
		}
	}

	/**
	 * An empty currentUrl means the list pager is shown: webMode becomes 1 and the WebView is
	 * detached, stopped, paused, destroyed and dropped.
	 */
	static void updateViewState()
	{
		// The options menu is rebuilt so it matches the new address and progress.
		if(!activity.isFinishing())
		try{activity.invalidateOptionsMenu();}
		catch(Throwable e){}
		if(currentUrl.length() == 0)
		{
        	webMode = 1;
	        pager.setVisibility(View.VISIBLE);
	        webMainLayout.setVisibility(View.GONE);
	        if(webView != null)
	        {
	        	webViewContainer.removeView(webView);
	        	webView.stopLoading();
	        	webView.onPause();
	        	webView.destroy();
	        	webView = null;
	        	notifyDrawerAdapter();
	        }
			setAddressFocus(false);
		}
		else
		{
	        pager.setVisibility(View.GONE);
	        webMainLayout.setVisibility(View.VISIBLE);
	    }
	}
	
	static void closeTab()
	{
		// If removeTab switches to a neighbour, currentUrl becomes that tab's address and the web
		// layout stays; otherwise it remains empty and updateViewState returns to the lists.
		currentUrl = "";
		removeTab(null);
		updateViewState();
	}

	/**
	 * A missing title counts as empty, and an empty title falls back to the host of the address;
	 * with neither, the result is empty.
	 */
	static String pageTitle(WebHistoryItem item)
	{
		String name = item.getTitle();
		if(name == null)name = "";
		return name.length() == 0 && item.getUrl() != null? Util.host(item.getUrl()): name;
	}
	
	static void addTabToHistory()
	{
		bookmarkTab(1);
	}

	static void bookmarkTab(int mode)
	{
		// Nothing is stored while the lists are shown.
		if(currentUrl.length() != 0)
		{
			// An existing entry for the same address is taken out first, so the address is stored
			// once.
			ListEntry tmpEntry = BookStore.find(mode, currentUrl);
			if(tmpEntry == null)
			{
				ArrayList bookmarks = BookStore.list(mode);
				// list is full: drop the entry past the limit
				if(bookmarks.size() > 192)tmpEntry = (ListEntry)bookmarks.get(192);
			}
			// The chosen entry leaves both BookStore and DownloadQueue; e.g. a list of 193 entries
			// with no match loses its entry at index 192.
			if(tmpEntry != null)
			{
				BookStore.removeEntry(tmpEntry);
				DownloadQueue.removeEntry(tmpEntry);
			}
			if(webView != null)
			{
				WebHistoryItem item = webView.copyBackForwardList().getCurrentItem();
				// The new entry is built only when the WebView has a current history item.
				if(item != null)new ListEntry(mode, currentUrl, pageTitle(item));
			}
		}
	}
	
	static void removeTab(ListEntry argTab)
	{
		// With null, the tab owning the shown WebView is searched for; a given tab is just
		// removed.
		ListEntry tab = argTab;
		if(tab == null)
		{
			for(Object object : Web.tabs)
			{
				ListEntry tab2 = (ListEntry)object;
				if(tab2.webView != null && tab2.webView == webView)
				{
					tab = tab2;
					break;
				}
			}
			if(tab != null)
			{
				int index = tabs.indexOf(tab);
				// Example with four tabs: closing index 1 shows index 2, and closing index 3 shows
				// index 2; index 0, or index 1 of two tabs, switches to nothing.
				boolean prev = index > 0 && index <= tabs.size() - 2;
				boolean next = index >= 2 && index == tabs.size() - 1;
				if(prev || next)
				{
					if(webView != null)
					{
			        	webViewContainer.removeView(webView);
						webView.stopLoading();
			        	webView.onPause();
					}
					// The old WebView is only detached and paused here. It stays referenced by its
					// own tab entry until that entry is removed, and the view destroyed, below.
					ListEntry newTab = (ListEntry)tabs.get(index + (prev? 1: -1));
					currentUrl = newTab.url.substring(0);
					// If the neighbour has no WebView, only currentUrl changes.
					webView = newTab.webView;
					if(webView != null)
					{
						baseUrl = currentUrl.substring(0);
	                	webViewContainer.addView(webView);
						webView.requestFocus();
						webView.onResume();
						WebHistoryItem item = webView.copyBackForwardList().getCurrentItem();
						if(item != null)
						{
							addressEdit.setText("");
							addressEdit.setHint(pageTitle(item));
						}
					}
				}
			}
		}
		if(tab != null)
		{
			tabs.remove(tab);
			// The shown view is destroyed by updateViewState once its page is cleared.
			if(tab.webView != null && tab.webView != webView)tab.webView.destroy();
			notifyDrawerAdapter();
		}
	}

	static void refreshSelected()
	{
		if(selectedEntries.size() > 0)
		{
			// Loads the first selected entry in a separate WebView that is never added to a
			// layout, with clients bound to that entry; with no selection only the selection state
			// is reset.
			ListEntry tab = (ListEntry)selectedEntries.get(0);
	        WebView webView = new WebView(activity);
	        webView.setDownloadListener(new IgnoringDownloadListener());
	        webView.setWebChromeClient(new TitleIconChromeClient(tab));
			webView.setWebViewClient(new PageWebViewClient(webView, tab));
	        webView.loadUrl(tab.url);
		}
		else clearSelection();
	}
	
	static void setImageIfChanged(ImageView imageView, int resId)
	{
		try
		{
			// The view's tag holds the last resource set on it; setImageResource runs only when
			// the tag is missing or differs.
			cachedIconRes = (Integer)imageView.getTag(R.id.check_back4);
			if(cachedIconRes == null || cachedIconRes != null && cachedIconRes.intValue() != resId)
			{
				imageView.setTag(R.id.check_back4, new Integer(resId));
				imageView.setImageResource(resId);
			}
		}
		catch(Throwable e)
		{
		}
	}
	
	static void setTextIfChanged(TextView textView, String text)
    {
		try
		{
	    	cachedText = (String)textView.getTag(R.id.check_back5);
	    	// Hash codes of the cached and new text are compared, and equal hashes skip setText; a
	    	// null text throws inside the try and is ignored.
	    	if(cachedText == null || cachedText != null && cachedText.hashCode() != text.hashCode())
	    	{
		        textView.setText(text);
		        textView.setTag(R.id.check_back5, text);
	    	}
		}
		catch(Throwable e)
		{
		}
    }
	
	static void setTextResIfChanged(TextView textView, int resId)
	{
		setTextIfChanged(textView, Util.getString(resId));
	}
	
	static void setBoldIfChanged(TextView textView, boolean bold)
	{
		// The same tag scheme applies to the bold state.
		cachedBold = (Boolean)textView.getTag(R.id.check_back6);
		if(cachedBold == null || cachedBold != null && cachedBold.booleanValue() != bold)
		{
			textView.setTag(R.id.check_back6, new Boolean(bold));
			textView.setTypeface(null, bold? Typeface.BOLD: Typeface.NORMAL);
		}
	}
	
	static void setTextColorIfChanged(TextView textView, int color)
    {
    	// The same tag scheme applies to the text colour.
    	cachedColor = (Integer)textView.getTag(R.id.check_back7);
    	if(cachedColor == null || cachedColor != null && cachedColor.intValue() != color)
    	{
	        textView.setTag(R.id.check_back7, new Integer(color));
	        textView.setTextColor(color);
    	}
    }
	
	static void setHighlightIfChanged(TextView textView, boolean selected)
	{
		// Selected rows get the tab-selection colour, others the theme's drawer text colour.
		setTextColorIfChanged(textView, selected? ViewHolder.selectedColor: ViewHolder.normalColor);
	}
	
	static void setNormalColorIfChanged(TextView textView)
	{
		setTextColorIfChanged(textView, ViewHolder.normalColor);
	}
}
