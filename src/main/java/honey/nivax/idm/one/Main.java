/*
 * Drives the app's main screen: onCreate builds the themed drawer, footer, context bar, page
 * titles and pager from saved preferences, and the lifecycle callbacks save and restore that view
 * state. Most state lives in static fields so the adapters, runnables and listener classes created
 * here can reach the current activity, selection and filters through Main. The items in
 * selectedItems drive the context bar and action mode. Menu, footer and context-bar clicks pass
 * work to DownloadStore, DialogHelper2 or other activities, and notifyAllAdapters then refreshes
 * the lists. A static Handler schedules interstitial and banner setup, gated by preference
 * timestamps and counters, while the set*IfChanged helpers cache the last applied value in view
 * tags so repeated binding skips unchanged updates.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener itself, so onClick is the single handler for the five
 * context-bar buttons and the three drawer-footer entries registered in onCreate.
 */
public class Main extends android.support.v7.app.ActionBarActivity implements View.OnClickListener {
    /**
     * Starts at -1, which matches no Configuration orientation value, so while it holds -1 the
     * orientation test in onCreate cannot pass.
     */
    static int lastOrientation = -1;

    /**
     * Static lists persist across activity instances in the same process, which is why onCreate
     * clears titles and extensionItems before refilling them.
     */
    static ArrayList<String> titles = new ArrayList();
    /**
     * Filled in a fixed order: the entry for type filter k sits at index k+1, and the all-types
     * filter 7 sits at index 0. setTitleForType relies on that mapping.
     */
    static ArrayList<ResourceEntry> extensionItems = new ArrayList();
    static ItemListFragment[] selectionSlots = new ItemListFragment[2];
    /**
     * Raw list of DownloadItem objects chosen in the lists. While it is non-empty, back clears it
     * instead of leaving, and contex_edit casts element 0 to DownloadItem.
     */
    static ArrayList selectedItems = new ArrayList();
    public static volatile DownloadItem primaryItem = null;
    public static volatile DownloadItem secondaryItem = null;

    /**
     * Static so setTitleForType can set the title without an instance; it is assigned in onCreate
     * before the first call there.
     */
    private static ActionBar actionBar;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;

    ViewPager viewPager;
    ExpandableListView drawerList;

    /**
     * These views are null when the inflated layout lacks them, and several methods branch on that
     * null rather than on a configuration flag.
     */
    static DrawerLayout drawerLayout;
    static RelativeLayout drawerRelative;
    static RelativeLayout contextLayout;

    /**
     * Set by startContextActionMode. clearSelection finishes the mode but leaves the field set;
     * clearActionMode nulls it.
     */
    static ActionMode actionMode;

    /**
     * showAdsGroup decides whether titles gets a fifth entry. clickCount holds Pref.getRateAds():
     * values below 8 show the footer ads block, and its close button appears only from 4 up.
     */
    boolean showAdsGroup = false;
    boolean adsHidden = false;
    int clickCount = 0;

    static Animation contextAnimation;

    static Resources resources;

    static android.support.v4.view.PagerAdapter pagerAdapter;

    static String lastSearchQuery;

    /**
     * Started in onResume and cancelled with interruption in onPause.
     */
    private ProgressUpdateTask loadTask;

    /**
     * Theme index captured at creation. onResume compares it with Pref.themeIndex and restarts the
     * activity when the preference changed in the meantime.
     */
    private int themeMode;

    static boolean contextHidden, showAllCategories;

    static DrawerAdapter drawerAdapter;
    static DownloadAdapter itemListAdapter;
    static DownloadItem selectedItem;


    private static MenuItem searchMenuItem;

    /**
     * Read by onCreateOptionsMenu, where a value of 0 hides the search item.
     */
    static int downloadCount;

    /**
     * Scratch fields for the set*IfChanged helpers, holding the tag just read. Being static and
     * unsynchronized, they need all those calls to come from one thread.
     */
    static Integer cachedBackgroundTag;
    static Integer cachedImageTag;
    private static String cachedTextTag;
    static Boolean cachedBoldTag;
    private static Integer cachedColorTag;

    /**
     * Declared volatile, so a write here is visible to any thread that reads these flags
     * afterwards.
     */
    public static volatile boolean resumed, visible;

    public static volatile boolean busy, drawerClosed;

    /**
     * Persisted view state: onPause writes these four under ACT_FULL, ACT_TYPE, ACT_CATS and
     * ACT_SORT, and onCreate reads them back with the defaults 0, 7, -1 and 4.
     */
    public static volatile int fullMode, typeFilter, categoryIndex,
            sortMode;



    /**
     * Static handle to the live activity, used by exitApp and startContextActionMode. It is
     * reassigned on each onCreate and never cleared in this class.
     */
    static ActionBarActivity mainActivity;

    /**
     * Takes the activity as an argument because showAdsGroup is an instance field, unlike the
     * static flags set by the setters below.
     */
    static void hideAdsGroup(Main main) {
        main.showAdsGroup = false;
    }

    static void markInterstitialShown() {
        interstitialShown = true;
    }

    static void markInterstitialPending() {
        interstitialPending = true;
    }

    static void markContextHidden() {
        contextHidden = true;
    }

    static void clearActionMode() {
        actionMode = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Util.appContext is filled before Pref.loadTheme and the other Util calls, and is kept if
        // an earlier instance already set it.
        if (Util.appContext == null) Util.appContext = getApplicationContext();
        Pref.loadTheme();
        themeMode = Pref.themeIndex;
        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // pick up the themed attributes.
        setTheme(themeMode == 0 ? R.style.ThemeLight : R.style.ThemeBlack);
        resources = getResources();
        // Any failure while creating or inflating finishes the activity at once, before
        // mainActivity is reassigned.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
        } catch (Throwable e) {
            finish();
            return;
        }

        mainActivity = this;

        // The user agent is read once per process from a temporary WebView. If creating the
        // WebView throws, the first entry of Util.userAgents is used instead.
        if (Util.userAgent == null) {
            try {
                Util.userAgent = new WebView(mainActivity).getSettings().getUserAgentString();
            } catch (Throwable e) {
                Util.userAgent = Util.userAgents[0];
            }
        }

        if (!Util.isReady(getApplicationContext())) Pref.applyPreferences();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Util.appContext);

        Main.fullMode = preferences.getInt("ACT_FULL", 0);
        typeFilter = preferences.getInt("ACT_TYPE", 7);
        categoryIndex = preferences.getInt("ACT_CATS", -1);

        Main.sortMode = preferences.getInt("ACT_SORT", 4);

        // Starts with the drawer treated as closed, which lets onResume call
        // DownloadStore.refresh.
        Main.drawerClosed = true;

        // Statics survive recreation, so the selection slots, the search item and the last query
        // left by an earlier instance are cleared here.
        selectionSlots[0] = null;
        selectionSlots[1] = null;
        // A saved category of 0 turns showAllCategories on; -1 (no saved group) and any other
        // index turn it off.
        showAllCategories = categoryIndex == 0;
        searchMenuItem = null;
        lastSearchQuery = null;

        // ItemHolder receives the accent and theme text colors, an empty-state view and display
        // metrics here, before any adapter below is built.
        ItemHolder.accentColor = resources.getColor(R.color.tabs_sele);
        ItemHolder.textColor = resources.getColor(
                Pref.themeIndex == 0 ? R.color.light_drawer_child_text : R.color.black_drawer_child_text
        );

        ItemHolder.emptyView = getLayoutInflater().inflate(R.layout.item_empty, null);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        ItemHolder.density = metrics.density;
        Point point = new Point();
        display.getSize(point);

        // Display.getSize gives the size in pixels, so barWidth is the screen width and
        // screenHeight the height, both in px; density is kept for dp conversions.
        ItemHolder.barWidth = point.x;
        ItemHolder.screenHeight = point.y;

        // Four fixed page titles; a fifth may be added further down. The list is cleared first
        // because it is static.
        titles.clear();
        titles.add(Util.getString(R.string.s3300));
        titles.add(Util.getString(R.string.s3301));
        titles.add(Util.getString(R.string.set01));
        titles.add(Util.getString(R.string.s3340));

        extensionItems.clear();
        // The fourth argument is the type filter value. ext_all uses 7 and the others use 0 to 6,
        // matching the index rule in setTitleForType.
        extensionItems.add(new ResourceEntry(this, R.drawable.ext_all, R.string.s2757, 7));
        extensionItems.add(new ResourceEntry(this, R.drawable.ext_other, R.string.s2750, 0));
        extensionItems.add(new ResourceEntry(this, R.drawable.ext_archive, R.string.s2751, 1));
        extensionItems.add(new ResourceEntry(this, R.drawable.ext_program, R.string.s2752, 2));
        extensionItems.add(new ResourceEntry(this, R.drawable.ext_video, R.string.s2753, 3));
        extensionItems.add(new ResourceEntry(this, R.drawable.ext_music, R.string.s2754, 4));
        extensionItems.add(new ResourceEntry(this, R.drawable.ext_image, R.string.s2755, 5));
        extensionItems.add(new ResourceEntry(this, R.drawable.ext_text, R.string.s2756, 6));

        try {
            // The context bar exists only in some layouts. When it is found, its icons and text
            // follow the theme, its five buttons route to onClick, and its animation is attached.
            if ((contextLayout = (RelativeLayout) findViewById(R.id.act_contex)) != null) {
                contextLayout.setBackgroundResource(Pref.themeIndex == 0 ? R.color.light_contex_background : R.color.black_contex_background);

                contextLayout.findViewById(R.id.contex_remove_icon).setBackgroundResource(
                        Pref.themeIndex == 0 ? R.drawable.menu_remove : R.drawable.menu_remove_black
                );

                contextLayout.findViewById(R.id.contex_anew_icon).setBackgroundResource(
                        Pref.themeIndex == 0 ? R.drawable.menu_anew : R.drawable.menu_anew_black
                );

                contextLayout.findViewById(R.id.contex_edit_icon).setBackgroundResource(
                        Pref.themeIndex == 0 ? R.drawable.menu_edit : R.drawable.menu_edit_black
                );

                contextLayout.findViewById(R.id.contex_down_icon).setBackgroundResource(
                        Pref.themeIndex == 0 ? R.drawable.menu_down : R.drawable.menu_down_black
                );

                contextLayout.findViewById(R.id.contex_up_icon).setBackgroundResource(
                        Pref.themeIndex == 0 ? R.drawable.menu_up : R.drawable.menu_up_black
                );

                ((TextView) contextLayout.findViewById(R.id.contex_remove_text)).setTextColor(ItemHolder.textColor);
                ((TextView) contextLayout.findViewById(R.id.contex_anew_text)).setTextColor(ItemHolder.textColor);
                ((TextView) contextLayout.findViewById(R.id.contex_edit_text)).setTextColor(ItemHolder.textColor);
                ((TextView) contextLayout.findViewById(R.id.contex_down_text)).setTextColor(ItemHolder.textColor);
                ((TextView) contextLayout.findViewById(R.id.contex_up_text)).setTextColor(ItemHolder.textColor);

                contextLayout.findViewById(R.id.contex_remove).setOnClickListener(this);
                contextLayout.findViewById(R.id.contex_anew).setOnClickListener(this);
                contextLayout.findViewById(R.id.contex_edit).setOnClickListener(this);
                contextLayout.findViewById(R.id.contex_down).setOnClickListener(this);
                contextLayout.findViewById(R.id.contex_up).setOnClickListener(this);

                contextAnimation = AnimationUtils.loadAnimation(Main.mainActivity, R.anim.contex);
                contextLayout.setAnimation(Main.contextAnimation);
                contextHidden = false;
            }
        } catch (Throwable e) {
            // A missing child view or a failed cast anywhere in the context-bar setup ends the
            // activity.
            finish();
            return;
        }

        actionBar = getSupportActionBar();

        try {
            actionBar.setHomeButtonEnabled(true);
        } catch (Throwable ignored) {
        }

        // The counter is compared with 8 and 4 below. For example, 5 shows the ads block with its
        // close button, 3 shows it without the button, and 8 hides it.
        clickCount = Pref.getRateAds();

        showAdsGroup = clickCount < 8;

        // With a DrawerLayout, navigation is a slide-out drawer toggled from the action bar.
        // Without one, the drawer list is shown inline and the title is fixed to app_main.
        if ((drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout)) != null) {
            drawerLayout.closeDrawers();

            drawerToggle = new MainDrawerToggle(this, this, drawerLayout);

            try {
                actionBar.setElevation(0);
                actionBar.setDisplayHomeAsUpEnabled(true);
            } catch (Throwable ignored) {
            }

            // Registering the toggle as a drawer listener lets it animate the home indicator as
            // the drawer slides.
            drawerLayout.addDrawerListener(drawerToggle);

            drawerRelative = (RelativeLayout) findViewById(R.id.drawer_relative);
            drawerRelative.setBackgroundResource(
                    Pref.themeIndex == 0 ? R.color.light_drawer_background : R.color.black_drawer_background
            );

            final RelativeLayout footer = (RelativeLayout) drawerRelative.findViewById(R.id.drawer_footer);

            if (footer != null) {
                footer.setBackgroundResource(Pref.themeIndex == 0 ? R.color.light_contex_background : R.color.black_contex_background);

                footer.findViewById(R.id.footer_exit_icon).setBackgroundResource(
                        Pref.themeIndex == 0 ? R.drawable.menu_exit : R.drawable.menu_exit_black
                );

                footer.findViewById(R.id.footer_pref_icon).setBackgroundResource(
                        Pref.themeIndex == 0 ? R.drawable.menu_pref : R.drawable.menu_pref_black
                );

                footer.findViewById(R.id.footer_web_icon).setBackgroundResource(
                        Pref.themeIndex == 0 ? R.drawable.menu_web : R.drawable.menu_web_black
                );

                ((TextView) footer.findViewById(R.id.footer_exit_text)).setTextColor(ItemHolder.textColor);
                ((TextView) footer.findViewById(R.id.footer_pref_text)).setTextColor(ItemHolder.textColor);
                ((TextView) footer.findViewById(R.id.footer_web_text)).setTextColor(ItemHolder.textColor);

                footer.findViewById(R.id.footer_web).setOnClickListener(this);
                footer.findViewById(R.id.footer_pref).setOnClickListener(this);
                footer.findViewById(R.id.footer_exit).setOnClickListener(this);

                footer.findViewById(R.id.footer_home).setVisibility(View.GONE);

                // With a footer present, showAdsGroup is cleared whatever clickCount is, so titles
                // keeps four entries and the footer_ads block below is used instead.
                showAdsGroup = false;

                if (clickCount < 8) {
                    final RelativeLayout adLayout = (RelativeLayout) drawerRelative.findViewById(R.id.footer_ads);

                    adLayout.setVisibility(View.VISIBLE);
                    adLayout.setOnClickListener(new FooterAdsClickListener(this));

                    int dividerColor = Pref.themeIndex == 0 ? R.color.light_divider : R.color.black_divider;

                    adLayout.findViewById(R.id.ads_divider_1).setBackgroundResource(dividerColor);
                    adLayout.findViewById(R.id.ads_divider_2).setBackgroundResource(dividerColor);

                    ((TextView) adLayout.findViewById(R.id.ads_title)).setTextColor(ItemHolder.textColor);

                    final ImageButton closeBtn = (ImageButton) adLayout.findViewById(R.id.ads_close);

                    closeBtn.setVisibility(clickCount < 4 ? View.GONE : View.VISIBLE);

                    closeBtn.setImageResource(
                            Pref.themeIndex == 0 ? R.drawable.menu_stop : R.drawable.menu_stop_black
                    );

                    // The close button's listener receives the ads block layout it acts on.
                    closeBtn.setOnClickListener(new HideLayoutClickListener(this, adLayout));
                }
            }

            if (Pref.isLeftMenu()) {
                Pref.disableLeftMenu();
                drawerLayout.openDrawer(drawerRelative);
            }

            if (resources.getInteger(R.integer.edit_maxline) < 4) {
                ((PagerTabStrip) findViewById(R.id.pager_title)).setTabIndicatorColorResource(R.color.tabs_sele);
            }
        } else {
            actionBar.setTitle(R.string.app_main);
        }

        // titles now holds four entries, or five when showAdsGroup is still set.
        if (showAdsGroup) {
            titles.add(Util.getString(R.string.s2766));
        }

        setTitleForType(typeFilter);

        drawerAdapter = new DrawerAdapter(this);

        drawerList = (ExpandableListView) findViewById(R.id.drawer_list);

        drawerList.setAdapter(drawerAdapter);
        drawerList.setDividerHeight(0);

        // Without a DrawerLayout the list is not inside drawerRelative, so it needs its own themed
        // background.
        if (drawerLayout == null) {
            drawerList.setBackgroundResource(Pref.themeIndex == 0 ? R.color.light_drawer_background : R.color.black_drawer_background);
        }

        drawerList.setOnChildClickListener(new ChildClickListener(this));

        // A categoryIndex of -1 means no group was expanded when the state was saved.
        if (categoryIndex != -1) {
            drawerList.expandGroup(categoryIndex);
        }

        // The expand and collapse listeners are attached after the restoring expandGroup call, so
        // restoring the saved group does not fire them.
        drawerList.setOnGroupExpandListener(new GroupExpandListener(this));
        drawerList.setOnGroupCollapseListener(new GroupCollapseListener(this));
        drawerList.setOnScrollListener(new ScrollStateListener(this));

        // The pager adapter uses the support fragment manager; onResume later moves the pager to
        // the page given by fullMode.
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new PageChangeListener(this));

        // A Pref.getRateApp() value of 8 opens dialog 7 on this create; value 9 is what
        // shouldShowInterstitial requires.
        if (Pref.getRateApp() == 8) {
            DialogHelper2.show(7);
        }

        // First launch only: when MAIN_EVERY is missing or 0, the current time is stored as the
        // reference for the interstitial delay. One analytics event is sent when lastUpdateTime
        // equals firstInstallTime. The timestamp is committed before the event, so a later
        // failure, which is ignored, does not cause a retry.
        if (preferences.getLong("MAIN_EVERY", 0L) == 0L) {
            try {
                preferences.edit().putLong("MAIN_EVERY", System.currentTimeMillis()).commit();

                PackageInfo appInfo = Util.appContext.getPackageManager().getPackageInfo(Util.appContext.getPackageName(), 0);

                if (appInfo.lastUpdateTime == appInfo.firstInstallTime) {
                    GoogleAnalytics.getInstance(Util.appContext)
                            .newTracker("UA-00000000-0")
                            .send(new HitBuilders.EventBuilder()
                                            .setCategory("Main")
                                            .setAction("New")
                                            .setLabel(appInfo.versionName)
                                            .build()
                            );

                    // dispatchLocalHits sends the queued hit now instead of waiting for the
                    // periodic dispatch.
                    GoogleAnalytics.getInstance(Util.appContext).dispatchLocalHits();
                }
            } catch (Throwable ignored) {
            }
        }

        // On the first launch MAIN_EVERY was just written, so the elapsed time is near 0 and no
        // loader is scheduled; 3000 ms is the loader delay when one is.
        shouldShowInterstitial(3000);

        interstitialPending = false;

        // shouldShowInterstitial already creates the handler when missing; this keeps it non-null
        // for the postings below.
        if (Main.handler == null) {
            Main.handler = new Handler();
        }

        interstitialFlag = false;

        // An already loaded ad is shown half a second later only if none has been shown yet and
        // the current orientation equals lastOrientation.
        if (!interstitialShown && interstitialAd != null && interstitialAd.isLoaded() && lastOrientation == resources.getConfiguration().orientation) {
            handler.postDelayed(new ShowInterstitialRunnable(), 500);
        }

        // The banner view starts unset for each instance; onPause, onResume and onDestroy skip it
        // while it is null.
        this.adView = null;

        adLayout = (RelativeLayout) findViewById(R.id.adLayout);

        // A banner is set up one second later only when more than 880,000 ms (about 14.7 minutes)
        // have passed since BANNER_EVERY. A missing key reads 0, so the check passes.
        if (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(Util.appContext).getLong("BANNER_EVERY", 0L) > 880000L) {
            handler.postDelayed(new AdBannerSetupRunnable(this), 1000);
        }
    }

    /**
     * Returns true and schedules InterstitialLoader after amount ms only when no interstitial has
     * been shown, none is held, Pref.getRateApp() is 9, and more than 28,800,000 ms (eight hours)
     * have passed since MAIN_EVERY. Example: MAIN_EVERY stored nine hours ago gives true, while
     * one stored one hour ago gives false and posts nothing.
     */
    public static boolean shouldShowInterstitial(int amount) {
        // The handler is created on demand because this public static method can be called while
        // the handler is null, for example after onDestroy.
        if (handler == null) Main.handler = new Handler();

        boolean result = !interstitialShown && interstitialAd == null && Pref.getRateApp() == 9
                && System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(
                Util.appContext).getLong("MAIN_EVERY", 0L) > 28800000L;

        if (result) {
            handler.postDelayed(new InterstitialLoader(), amount);
        }

        return result;
    }

    /**
     * Back first clears a non-empty selection and refreshes the lists. Only with nothing selected
     * does it reach the default behaviour, whose exceptions are swallowed.
     */
    @Override
    public void onBackPressed() {
        if (selectedItems.size() != 0) {
            clearSelection();
            notifyAllAdapters();
        } else {
            try {
                super.onBackPressed();
            } catch (Throwable ignored) {
            }
        }
    }

    AdView adView;
    RelativeLayout adLayout;
    boolean bannerRetried;
    static boolean interstitialShown, interstitialPending;
    static boolean bannerFlag, interstitialFlag;
    static boolean allActivate, adRetried, exitAfterAd;

    static InterstitialAd interstitialAd;
    static Handler handler;

    /**
     * Destroys the banner, then drops every pending callback on the static handler so delayed ad
     * runnables do not run afterwards. The handler is nulled and recreated by the next onCreate or
     * shouldShowInterstitial.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            try {
                adView.destroy();
            } catch (Throwable ignored) {
            }
        }

        if (handler != null) handler.removeCallbacksAndMessages(null);

        handler = null;
        adView = null;

        try {
            super.onDestroy();
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            try {
                adView.pause();
            } catch (Throwable ignored) {
            }
        }

        // The four view-state values are committed synchronously here, so a later onCreate reads
        // them back even in a new process.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit();

        editor.putInt("ACT_FULL", Main.fullMode);
        editor.putInt("ACT_TYPE", typeFilter);
        editor.putInt("ACT_CATS", categoryIndex);
        editor.putInt("ACT_SORT", Main.sortMode);

        editor.commit();

        DialogHelper2.dismiss();

        if (loadTask != null) loadTask.cancel(true);

        Main.visible = false;

        super.onPause();
    }

    /**
     * When the theme preference still matches, the screen is refreshed and a new
     * ProgressUpdateTask is started. Otherwise the activity restarts itself so that onCreate
     * applies the new theme.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!Util.isReady(getApplicationContext())) Pref.applyPreferences();

        if (themeMode == Pref.themeIndex) {
            Main.resumed = true;
            Main.visible = true;

            // Clearing itemListAdapter makes notifyAllAdapters do nothing until a list adapter is
            // assigned again.
            Main.itemListAdapter = null;

            clearSelection();

            try {
                // Rebuilds the options menu so onCreateOptionsMenu re-reads fullMode,
                // downloadCount and the button prefs.
                invalidateOptionsMenu();
            } catch (Throwable ignored) {
            }

            if (Main.drawerClosed) {
                DownloadStore.refresh();
            }

            if (viewPager != null) {
                // fullMode doubles as the pager page index, so restoring it returns to the page
                // saved in onPause.
                viewPager.setCurrentItem(Main.fullMode);

                if (adLayout != null) {
                    adLayout.setBackgroundColor(Pref.mainTextColor);
                }

                if (adView != null) {
                    try {
                        adView.resume();
                    } catch (Throwable ignored) {
                    }
                }

                try {
                    loadTask = new ProgressUpdateTask(this);
                    // Runs on the thread pool executor rather than the default serial one, so it
                    // does not wait behind other AsyncTasks. A failure to start ends the activity.
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
                } catch (Throwable e) {
                    loadTask = null;
                    finish();
                }
            } else {
                // A layout without the pager cannot show the lists, so the activity ends.
                finish();
            }
        } else {
            // Restart sequence: the new theme index is stored, transitions are suppressed around
            // finish, and the same intent is relaunched with FLAG_ACTIVITY_NO_ANIMATION so the
            // swap appears instant.
            themeMode = Pref.themeIndex;

            final Intent intent = getIntent();

            overridePendingTransition(0, 0);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            finish();

            overridePendingTransition(0, 0);

            startActivity(intent);
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.footer_exit: {
                // Same exit rule as menu_exit in onOptionsItemSelected: a non-zero
                // DownloadStore.count(1) routes to dialog 5, and only zero lets the exit runnable
                // run after 50 ms.
                if (DownloadStore.count(1) != 0) {
                    DialogHelper2.show(5);
                } else {
                    view.postDelayed(new ExitRunnable(this), 50);
                }

                return;
            }
            case R.id.footer_web: {
                Util.startActivity(new Intent(Util.appContext, Web.class).putExtra("ModeW", 1));

                // The drawer is closed half a second after the new activity is started.
                closeDrawerDelayed(500);

                return;
            }
            case R.id.footer_pref: {
                Util.startActivity(new Intent(Util.appContext, Pref.class));

                closeDrawerDelayed(500);

                return;
            }
            case R.id.contex_remove: {
                DialogHelper2.show(1);

                return;
            }
            case R.id.contex_anew: {
                DialogHelper2.show(2);

                return;
            }
            case R.id.contex_edit: {
                // Only the first selected item is edited, even when several are selected. The
                // selection is cleared afterwards whether or not the editor opened.
                if (selectedItems.size() != 0) {
                    final DownloadItem item = (DownloadItem) selectedItems.get(0);

                    if (!item.openEditor()) {
                        Util.showToast(R.string.new20);
                    }
                }

                clearSelection();

                return;
            }
            case R.id.contex_down: {
                // Moves keep the selection, so repeated taps keep moving the same items within the
                // scope of fullMode and typeFilter.
                DownloadStore.moveDown(Main.fullMode, typeFilter, selectedItems, false);

                return;
            }
            case R.id.contex_up: {
                DownloadStore.moveUp(Main.fullMode, typeFilter, selectedItems, false);

                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // With a drawer, the hardware menu key toggles it and the event is consumed; otherwise the
        // default handling runs.
        if (drawerLayout != null && keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(drawerRelative)) {
                drawerLayout.closeDrawer(drawerRelative);
            } else {
                drawerLayout.openDrawer(drawerRelative);
            }

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(
                    Pref.themeIndex == 0 ? R.menu.main : R.menu.main_black, menu
            );
        } catch (Throwable e) {
            return false;
        }

        SubMenu listMenu;

        // The list submenu is added in code when the inflated menu lacks it. Either way its
        // entries are appended here, using the ids 1 to 5 that the numeric cases in
        // onOptionsItemSelected handle.
        if (menu.findItem(R.id.menu_list) == null) {
            listMenu = menu.addSubMenu(0, R.id.menu_list, 0, R.string.s2462);

            listMenu.setIcon(R.drawable.abc_ic_menu_overflow_material);
            listMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            listMenu = menu.findItem(R.id.menu_list).getSubMenu();
        }

        // Page 0 offers ids 1, 2 and 3; every other page offers 3, 4 and 5.
        if (Main.fullMode == 0) {
            listMenu.add(0, 1, 0, R.string.act22);
            listMenu.add(0, 2, 0, R.string.act23);
            listMenu.add(0, 3, 0, R.string.act24);
        } else {
            listMenu.add(0, 3, 0, R.string.act24);
            listMenu.add(0, 4, 0, R.string.act25);
            listMenu.add(0, 5, 0, R.string.act26);
        }

        // Layouts with the context bar use colorButton1..6, and the others colorButton11..16.
        menu.findItem(R.id.menu_add).setVisible(contextLayout != null ? Pref.colorButton2 : Pref.colorButton12);
        menu.findItem(R.id.menu_list).setVisible(contextLayout != null ? Pref.colorButton3 : Pref.colorButton13);
        menu.findItem(R.id.menu_web).setVisible(contextLayout != null ? Pref.colorButton4 : Pref.colorButton14);
        menu.findItem(R.id.menu_pref).setVisible(contextLayout != null ? Pref.colorButton5 : Pref.colorButton15);
        menu.findItem(R.id.menu_exit).setVisible(contextLayout != null ? Pref.colorButton6 : Pref.colorButton16);

        searchMenuItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(searchMenuItem);

        // Search is hidden when downloadCount is 0, when the matching pref is off, or when the
        // item has no SearchView.
        if (downloadCount != 0 && (contextLayout != null ? Pref.colorButton1 : Pref.colorButton11)
                && searchView != null) {
            // The hint is the edtfile string with its colons removed.
            searchView.setQueryHint(Util.getString(R.string.edtfile).replace(":", ""));
            searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView));
            android.support.v4.view.MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuVisibilityListener(this, menu));
        } else {
            searchMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a drawer, a home tap while the drawer is closed first expands group 0, and the
        // toggle then consumes the tap. Any other item closes an open drawer before its action
        // runs.
        if (drawerLayout != null) {
            if (item.getItemId() == android.R.id.home && !drawerLayout.isDrawerOpen(drawerRelative)) {
                drawerList.expandGroup(0);
            }

            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }

            if (drawerLayout.isDrawerOpen(drawerRelative)) {
                drawerLayout.closeDrawer(drawerRelative);
            }
        }

        switch (item.getItemId()) {
            case R.id.menu_add: {
                Util.startActivity(new Intent(Util.appContext, AEditor.class).putExtra("pos", -1));
                break;
            }
            case R.id.menu_exit: {
                if (DownloadStore.count(1) != 0) {
                    DialogHelper2.show(5);
                } else {
                    new Handler().postDelayed(new MenuExitRunnable(this), 50);
                }

                break;
            }
            case R.id.menu_web: {
                Util.startActivity(new Intent(Util.appContext, Web.class).putExtra("ModeW", 1));
                break;
            }
            case R.id.menu_pref: {
                Util.startActivity(new Intent(Util.appContext, Pref.class));
                break;
            }
            // Ids 1 to 5 come from the list submenu built in onCreateOptionsMenu.
            case 1: {
                // Starts the Back service with pos -1 and the current type filter in stat.
                Util.appContext.startService(new Intent(Util.appContext, Back.class).putExtra("pos", -1)
                        .putExtra("stat", typeFilter));
                break;
            }
            case 2: {
                DownloadStore.pauseAll(typeFilter);
                break;
            }
            case 3: {
                DialogHelper2.show(3);
                break;
            }
            case 4: {
                DownloadStore.clearWithStatus(Main.fullMode, typeFilter, 4);
                break;
            }
            case 5: {
                DownloadStore.clearWithStatus(Main.fullMode, typeFilter, 2);
                break;
            }
        }

        // Every item that reaches the switch, handled or not, triggers a list refresh before the
        // default handling.
        notifyAllAdapters();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Calling syncState after the restore lets the toggle's indicator match the drawer's
        // restored open or closed state.
        if (drawerLayout != null && drawerToggle != null) {
            try {
                drawerToggle.syncState();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (drawerLayout != null && drawerToggle != null) {
            try {
                drawerToggle.onConfigurationChanged(configuration);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Synchronized on Main.class, so concurrent callers refresh one at a time. The drawer and
     * pager adapters are refreshed only when itemListAdapter is set.
     */
    static synchronized void notifyAllAdapters() {
        if (itemListAdapter != null) {
            itemListAdapter.notifyDataSetChanged();

            drawerAdapter.notifyDataSetChanged();

            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing in layouts without a DrawerLayout.
     */
    static void closeDrawerDelayed(int ms) {
        if (drawerLayout != null) {
            drawerLayout.postDelayed(new CallbackRunnable(), ms);
        }
    }

    /**
     * Ends the web screen, stops the Back service and finishes this activity, in that order;
     * mainActivity must already be set.
     */
    static void exitApp() {
        Web.finishActivity();
        mainActivity.stopService(new Intent(mainActivity, Back.class));
        mainActivity.finish();
    }

    /**
     * Hides the context bar and ends any action mode. The actionMode field keeps its value until
     * clearActionMode is called.
     */
    static void clearSelection() {
        selectedItems.clear();

        if (contextLayout != null) {
            contextLayout.setVisibility(View.GONE);
        }

        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Skipped while mainActivity is null or finishing, so no action mode starts on a closing
     * screen.
     */
    static void startContextActionMode() {
        if (mainActivity != null && !mainActivity.isFinishing()) {
            actionMode = mainActivity.startSupportActionMode(new ActionModeCallback());
        }
    }

    public static void refreshDrawerAdapter() {
        if (drawerAdapter != null) drawerAdapter.notifyDataSetChanged();
    }

    /**
     * On API 21 and above the button stays enabled, and only its clickability and theme-dependent
     * text color change; below that, setEnabled is used. Errors are ignored, and the same button
     * is returned for chaining.
     */
    public static Button styleButtonEnabled(Button button, boolean enabled) {
        try {
            if (Build.VERSION.SDK_INT > 20) {
                button.setClickable(enabled);

                button.setTextColor(enabled ?
                        Pref.themeIndex == 0 ? 0xFF009688 : 0xFF80CBC4 :
                        Pref.themeIndex == 0 ? 0xFFB6B6B6 : 0xFF686868);
            } else {
                button.setEnabled(enabled);
            }
        } catch (Throwable ignored) {
        }

        return button;
    }

    /**
     * setContentView comes after show() because show() runs the dialog's own creation, which
     * installs the AlertDialog layout; setting the view afterwards replaces that layout.
     */
    public static AlertDialog showContentDialog(Activity activity, View view) {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .create();

        dialog.show();

        dialog.setContentView(view);

        return dialog;
    }

    /**
     * Width is 86% of the activity's measured decor width on API 21+ or tablets, and 90%
     * otherwise; a 1080 px decor gives 928 or 972 px. The decor must already be measured, since an
     * unmeasured view reports 0.
     */
    public static void sizeDialog(AlertDialog dialog, Activity activity, boolean tablet) {
        final boolean bigLayout = Build.VERSION.SDK_INT > 20 || tablet;

        if (bigLayout) {
            // Only the big layout switches to the Util.dialogBackground() drawable.
            dialog.getWindow().setBackgroundDrawableResource(Util.dialogBackground());
        }

        dialog.getWindow().setLayout(
                (int) ((bigLayout ? 0.86f : 0.90f) * activity.getWindow().getDecorView().getMeasuredWidth()),
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Clearing these two flags lets text fields in the dialog take focus and raise the soft
     * keyboard, which SOFT_INPUT_STATE_VISIBLE then requests when the window shows.
     */
    public static void configureDialogInput(AlertDialog dialog) {
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * The last applied resource id is kept in the layout's plain tag, so the background reloads
     * only on a change. A non-Integer tag makes the cast throw, and the catch skips the update.
     */
    static void setBackgroundIfChanged(RelativeLayout layout, int resId) {
        try {
            if ((cachedBackgroundTag = (Integer) layout.getTag()) == null
                    || (cachedBackgroundTag != null && cachedBackgroundTag.intValue() != resId)) {
                layout.setTag(Integer.valueOf(resId));
                layout.setBackgroundResource(resId);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same pattern, using the keyed tag check_back2 so the image view's plain tag stays free for
     * other uses.
     */
    static void setImageIfChanged(ImageView imageView, int resId) {
        try {
            if ((cachedImageTag = (Integer) imageView.getTag(R.id.check_back2)) == null
                    || (cachedImageTag != null && cachedImageTag.intValue() != resId)) {
                imageView.setTag(R.id.check_back2, Integer.valueOf(resId));
                imageView.setImageResource(resId);
            }
        } catch (Throwable ignored) {
        }
    }

    static void applyText(TextView textView, String text) {
        setTextIfChanged(textView, text);
    }

    /**
     * Compares the hash codes of the cached and the new text. With a null text, setText runs only
     * when nothing is cached; otherwise hashCode throws and the view is left unchanged.
     */
    private static void setTextIfChanged(TextView textView, String text) {
        try {
            if ((cachedTextTag = (String) textView.getTag(R.id.check_back3)) == null
                    || (cachedTextTag != null && cachedTextTag.hashCode() != text.hashCode())) {
                textView.setText(text);
                textView.setTag(R.id.check_back3, text);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resolves the string id first, so the cache holds the text itself rather than the id.
     */
    static void applyTextRes(TextView textView, int stringId) {
        setTextIfChanged(textView, Util.getString(stringId));
    }

    /**
     * Bold state is cached under check_back4. Unlike the background, image and text helpers, there
     * is no catch here, so a tag of the wrong type throws to the caller.
     */
    static void setBoldIfChanged(TextView textView, boolean bold) {
        if ((cachedBoldTag = (Boolean) textView.getTag(R.id.check_back4)) == null
                || (cachedBoldTag != null && cachedBoldTag.booleanValue() != bold)) {
            textView.setTag(R.id.check_back4, Boolean.valueOf(bold));
            textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    static void applyTextColor(TextView textView, int newColor) {
        setTextColorIfChanged(textView, newColor);
    }

    /**
     * Unboxes the cached Integer for the comparison. For example, a cached accent color followed
     * by a textColor request differs, so the color is set and re-tagged; a matching value skips
     * both calls.
     */
    private static void setTextColorIfChanged(TextView textView, int newColor) {
        if ((cachedColorTag = (Integer) textView.getTag(R.id.check_back5)) == null
                || (cachedColorTag != null && cachedColorTag != newColor)) {
            textView.setTag(R.id.check_back5, Integer.valueOf(newColor));
            textView.setTextColor(newColor);
        }
    }

    /**
     * Chooses between ItemHolder.accentColor and textColor, both assigned in onCreate.
     */
    static void setAccentColorIfChanged(TextView textView, boolean accent) {
        setTextColorIfChanged(textView, accent ? ItemHolder.accentColor : ItemHolder.textColor);
    }

    static void resetTextColor(TextView textView) {
        setTextColorIfChanged(textView, ItemHolder.textColor);
    }

    /**
     * Stores the filter even without a drawer, but updates the title only in drawer layouts. Index
     * rule: 7 maps to entry 0 and any other k to k+1, so filter 3 shows entry 4's label. An
     * out-of-range value throws inside the try and leaves the title unchanged.
     */
    static void setTitleForType(int downloadType) {
        Main.typeFilter = downloadType;

        if (drawerLayout != null) {
            try {
                actionBar.setTitle(extensionItems.get(
                        downloadType == 7 ? 0 : downloadType + 1).label);
            } catch (Throwable ignored) {
            }
        }
    }
}
