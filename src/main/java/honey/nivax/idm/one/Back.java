/*
 * Background service that keeps the download engine running. onStartCommand resumes one download
 * or all of them according to the intent extras. onCreate makes sure preferences and the app
 * context exist, optionally enters the foreground with an ongoing notification, and adds an
 * invisible overlay window with five text and bar rows. It then registers a broadcast receiver,
 * starts the history, queue and cleaner helpers, and launches a NotificationUpdateTask on the
 * thread pool. The static running flag is set before the task starts and cleared on destroy.
 * onDestroy saves downloads, releases the notification, overlay and receiver, and advances two
 * rating counters.
 */
package honey.nivax.idm.one;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import honey.nivax.idm.one.download.DownloadCleaner;
import honey.nivax.idm.one.download.DownloadHistory;
import honey.nivax.idm.one.download.DownloadQueue;
import honey.nivax.idm.one.download.DownloadStore;

public class Back extends Service {

	public static Intent serviceIntent;

	public static boolean started;
	public static ClipboardManager clipboardManager;

	static String appTitle, serviceText;

	private static PendingIntent contentPendingIntent;
	static Notification.Builder notificationBuilder;

	static TextView[] topTexts = new TextView[5];
	static ImageView[] topBars = new ImageView[5];
	static Canvas[] topCanvases = new Canvas[5];
	static Bitmap[] topBitmaps = new Bitmap[5];
	static Paint topPaint = new Paint();
	static Paint topPaintAlt = new Paint();
	static ViewGroup topWindowView;
	static WindowManager.LayoutParams topWindowParams;
	static WindowManager windowManager;

	/**
	 * These counters are volatile because they are written and read from more than one thread,
	 * including the background task.
	 */
	static volatile int noteTicks;
	static volatile int noteIndex;
	public static volatile int saveTicks;
	public static volatile int saveCount;

	private static Deep receiver;

	/**
	 * True from the end of onCreate until onDestroy; other code can poll it to see whether the
	 * service is alive.
	 */
	public static volatile boolean running = false;
	public static volatile int idleSeconds = 0;

	private NotificationUpdateTask worker;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the service. A "pos" of -2 resumes all, -1
		// sets the status from "stat" (default 7), and 0 to count-1 resumes that download. The
		// default -3 and any other value are ignored.
		if (intent != null) {
			int id = intent.getIntExtra("pos", -3);
			if (id == -2)
				DownloadStore.resumeAll();
            else if (id == -1)
				DownloadStore.resumeAll(intent.getIntExtra("stat", 7));
            else if (id >= 0 && id < DownloadStore.count())
				DownloadStore.get(id).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

        // A null app context means the service was created without the app's setup having run, so
        // the context and preferences are initialised here first.
        if (Util.appContext == null) {
            Util.appContext = this.getApplicationContext();
            Main.busy = true;
            Pref.applyPreferences();
        }
        if (Pref.extsArchive == null) Pref.applyPreferences();

		appTitle = Util.getString(R.string.app_main);
		serviceText = Util.getString(R.string.servruns);

		clipboardManager = (ClipboardManager) getSystemService(Service.CLIPBOARD_SERVICE);

		try {
            // The foreground notification is used only when the service option is on and the
            // "ICON_NONE" preference is not set; it opens the launcher activity when tapped.
            if (Pref.serviceFlag && !PreferenceManager.getDefaultSharedPreferences(Util.appContext).getBoolean("ICON_NONE", false)) {
                Intent contentIntent = new Intent(Util.appContext, Main.class);
                contentIntent.setAction(Intent.ACTION_MAIN);
                contentIntent.addCategory("android.intent.category.LAUNCHER");
                contentPendingIntent = PendingIntent.getActivity(Util.appContext, 4, contentIntent, 0);
                notificationBuilder = new Notification.Builder(Util.appContext);
                notificationBuilder.setContentIntent(contentPendingIntent).setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.icon_white : R.drawable.icon).setContentTitle(appTitle).setContentText(serviceText).setOnlyAlertOnce(true).setOngoing(true);
                startForeground(Util.notificationId, notificationBuilder.getNotification());
            }
            else {
                notificationBuilder = null;
                // Without a visible notification, API levels below 18 still enter the foreground
                // using an empty Notification.
                if (Build.VERSION.SDK_INT < 18) startForeground(Util.notificationId, new Notification());
            }
		} catch (Throwable e) {
			// A null builder tells onDestroy that no notification needs cancelling.
			notificationBuilder = null;
		}

		started = false;

        try {
			topWindowView = (ViewGroup) ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.back_topwin, null);
            topTexts[0] = (TextView) topWindowView.findViewById(R.id.topText1);
            topTexts[1] = (TextView) topWindowView.findViewById(R.id.topText2);
            topTexts[2] = (TextView) topWindowView.findViewById(R.id.topText3);
            topTexts[3] = (TextView) topWindowView.findViewById(R.id.topText4);
            topTexts[4] = (TextView) topWindowView.findViewById(R.id.topText5);
            topBars[0] = (ImageView) topWindowView.findViewById(R.id.topBar1);
            topBars[1] = (ImageView) topWindowView.findViewById(R.id.topBar2);
            topBars[2] = (ImageView) topWindowView.findViewById(R.id.topBar3);
            topBars[3] = (ImageView) topWindowView.findViewById(R.id.topBar4);
            topBars[4] = (ImageView) topWindowView.findViewById(R.id.topBar5);
            // The overlay starts hidden and is positioned by wrap-content parameters; if inflating
            // or adding it fails, topWindowView stays null and onDestroy skips its removal.
            topWindowView.setVisibility(View.INVISIBLE);
            topWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 0, PixelFormat.TRANSLUCENT);
			windowManager = (WindowManager)getSystemService(Service.WINDOW_SERVICE);
			windowManager.addView(topWindowView, topWindowParams);
		}
		catch (Throwable e) {
			topWindowView = null;
		}

		// The Wi-Fi flag is remembered and then cleared, and a DelayedStartThread is started below
		// only when it was set.
		boolean doStartWifi = Pref.wifiFlag;
		if (Pref.wifiFlag) Pref.wifiFlag = false;

		try {
			receiver = new Deep();
			IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dv.get.ACTION_SERVICE_SCHD");
            intentFilter.addAction("com.dv.get.ACTION_WIDGET_UPDATE");
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
			intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
			intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			// Registered on this service, so it is unregistered in onDestroy.
			Back.this.registerReceiver(receiver, intentFilter);
		}
		catch (Throwable e) {
			receiver = null;
		}

		if (doStartWifi) (new DelayedStartThread(this)).start();

		Util.setupApp();
		DownloadCleaner.start();
		DownloadHistory.init();
		DownloadQueue.init();

		// Set before the worker starts.
		running = true;

		worker = new NotificationUpdateTask(this);
		// THREAD_POOL_EXECUTOR lets this long-running task run in parallel instead of blocking
		// other AsyncTasks on the serial executor.
		worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
	}

	@Override
	public void onDestroy() {

		// The worker is cancelled and running cleared first, before downloads are saved and
		// resources released.
		worker.cancel(true);
		running = false;

		// Downloads are written out and then read back from storage before the cleaner stops.
		DownloadStore.saveAll();
		DownloadStore.load();
		DownloadCleaner.stop();

        Util.setServiceActive(false);
		Util.releaseResources();

		// Each teardown step is guarded and its field nulled, so a failure in one does not stop
		// the rest.
		if (notificationBuilder != null) try { Util.notificationManager.cancel(Util.notificationId); } catch (Throwable e) {}
		notificationBuilder = null;

        if (topWindowView != null) try { windowManager.removeView(topWindowView); } catch (Throwable e) {}
        topWindowView = null;

        if (receiver != null) try { unregisterReceiver(receiver); } catch (Throwable e) {}
		receiver = null;

        // Counter values 1 to 6 may jump to 7 when the package's last update is old enough.
        int rateApp = Pref.getRateApp();
        if (rateApp > 0 && rateApp < 7) {
			try {
				// more than five days since the last update: jump straight to 7
				if ((System.currentTimeMillis() - Util.appContext.getPackageManager().getPackageInfo(Util.appContext.getPackageName(), 0).lastUpdateTime) > 432000000L) rateApp = 7;
			}
			catch (Throwable e) {}
		}

	    // The counter only grows and stops at 8. Example: 3 with an update ten days ago becomes 7,
	    // then 8.
	    if (rateApp < 8) Pref.setRateApp(++rateApp);

        rateApp = Pref.getRateAds();
        // The second counter rises by one per service shutdown until it reaches 8.
        if (rateApp < 8) Pref.setRateAds(++rateApp);

		super.onDestroy();
	}

}
