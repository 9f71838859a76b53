package honey.nivax.idm.one;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Patterns;
import android.util.TypedValue;

import honey.nivax.idm.one.download.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Application-wide helpers and state: the application context, messages, formats, URLs and file
 * names, connectivity, notifications and alarms.
 */
public final class Util
{
	public static Context appContext;
	public static String userAgent;
	public static final String[] userAgents = {
		"Mozilla/5.0 (Linux; Android 7.1.1; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/56.0.2924.87 Mobile Safari/537.36",
		"Mozilla/5.0 (Linux; Android 7.0; SM-G930F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Mobile Safari/537.36",
		"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36",
		"Mozilla/5.0 (iPhone; CPU iPhone OS 10_2 like Mac OS X) AppleWebKit/602.3.12 (KHTML, like Gecko) Version/10.0 Mobile/14C92 Safari/602.1",
		"Mozilla/5.0 (iPad; CPU OS 10_2 like Mac OS X) AppleWebKit/602.3.12 (KHTML, like Gecko) Version/10.0 Mobile/14C92 Safari/602.1",
		"Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:51.0) Gecko/20100101 Firefox/51.0"};
	// Entries of the user-agent choice: 0 is the device's own agent (userAgent), 6 the custom text
	public static final String[] userAgentLabels = {"Default", "Android", "Desktop", "iPhone", "iPad", "Firefox", "Custom"};
	// Inserted before the extension to make a file name unique
	public static final DateFormat dateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US);
	public static final DateFormat clockFormat = new SimpleDateFormat("HH:mm", Locale.US);
	public static final int notificationId = 1;
	public static NotificationManager notificationManager;
	public static PendingIntent contentIntent;
	public static String extraDir = "";
	public static AlarmManager alarmManager, widgetAlarmManager;
	public static PendingIntent alarmIntent, widgetAlarmIntent;
	public static boolean widgetEnabled;
	private static final ToastHandler toastHandler = new ToastHandler();
	private static MediaPlayer player;

	// Shares the context, marks the app as running and tells whether the settings are loaded
	public static boolean isReady(Context context) {
		if (appContext == null) appContext = context;
		Main.busy = true;
		return Pref.extsArchive != null;
	}

	public static String getString(int resId) {
		return appContext.getString(resId);
	}

	public static void showToast(int resId) {
		showToast(getString(resId));
	}

	public static void showToast(String text) {
		Message message = toastHandler.obtainMessage();
		message.getData().putString("text", text);
		toastHandler.sendMessage(message);
	}

	// Unless always, shown only while pop-up messages (NOTE_MESS) are on
	public static void showMessage(String text, boolean always) {
		if (always || Pref.noteMessage) showToast(text);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {}
	}

	public static String formatSize(long bytes) {
		if (bytes < 1024) return bytes + " B";
		int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
		return String.format(Locale.US, "%.1f %cB", bytes / (double) (1L << 10 * unit), " KMGTPE".charAt(unit));
	}

	public static String formatSpeed(long bytesPerSecond) {
		return formatSize(bytesPerSecond) + "/s";
	}

	public static String formatLimit(int level) {
		return formatSpeed(speedLimitBytes(level));
	}

	// Bytes per second of a speed-limit level 16..960 (16 gives 1 KiB/s); 961 means no limit
	public static int speedLimitBytes(int level) {
		return 4 * level * level;
	}

	public static String formatTime(long millis) {
		long seconds = millis / 1000;
		return seconds >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
				: String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	public static int percentOf(DownloadItem item) {
		return item.totalSize == 0 ? 0 : (int) (item.downloadedBytes * 100 / item.totalSize);
	}

	public static void startActivity(Intent intent) {
		try {
			appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Throwable e) {}
	}

	public static void startActivityLater(Intent intent) {
		new StartActivityThread(intent).start();
	}

	public static void openLink(int urlResId) {
		new OpenUrlThread(urlResId).start();
	}

	public static void vibrate(int millis) {
		if (millis > 0) try {
			((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
		} catch (Throwable e) {}
	}

	// An empty path means no sound
	public static void playSound(String path) {
		if (path.length() != 0) try {
			releaseResources();
			player = new MediaPlayer();
			player.setDataSource(appContext, Uri.parse(path));
			player.setOnPreparedListener(new StartOnPreparedListener());
			player.prepareAsync();
		} catch (Throwable e) {}
	}

	// Copies a bundled sound to the notification sounds, titled as its setting, so the sound picker offers it
	public static void loadSound(int rawResId, int titleResId) {
		try {
			TypedValue value = new TypedValue();
			appContext.getResources().getValue(rawResId, value, true);
			String source = value.string.toString();
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS),
					getString(titleResId) + source.substring(source.lastIndexOf('.')));
			if (file.exists()) return;
			file.getParentFile().mkdirs();
			copy(appContext.getResources().openRawResource(rawResId), file);
			MediaScannerConnection.scanFile(appContext, new String[] {file.getPath()}, null, null);
		} catch (Throwable e) {}
	}

	// Writes the stream to the file, then closes both
	public static void copy(InputStream input, File target) throws IOException {
		OutputStream output = new FileOutputStream(target);
		byte[] buffer = new byte[65536];
		for (int count; (count = input.read(buffer)) != -1; ) output.write(buffer, 0, count);
		output.close();
		input.close();
	}

	// Service end: the sound player
	public static void releaseResources() {
		if (player != null) player.release();
		player = null;
	}

	// With a scheme, or a bare host such as example.com
	public static boolean isUrl(String text) {
		return !text.contains(" ") && (text.contains("://") || Patterns.WEB_URL.matcher(text).matches());
	}

	public static String cleanUrl(String url) {
		return url.contains("://") ? url.replace(" ", "%20") : isUrl(url) ? "http://" + url : url;
	}

	public static String host(String url) {
		String host = Uri.parse(url).getHost();
		return host == null ? "" : host;
	}

	public static String getUrlPath(String url) {
		String path = Uri.parse(url).getPath();
		return path == null ? "" : path;
	}

	public static String fileNameFromUrl(String url) {
		String name = Uri.parse(url).getLastPathSegment();
		return sanitizeName(name == null || name.length() == 0 ? host(url) : name);
	}

	public static String sanitizeName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	// Stricter name, tried once when the first cannot be opened: letters, digits, '.', '-' and '_', at most 100 characters
	public static String alternateName(String name) {
		name = name.replaceAll("[^\\w.-]", "_");
		return name.length() > 100 ? name.substring(name.length() - 100) : name;
	}

	public static String fileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static int extensionLength(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.length() - dot - 1 : 0;
	}

	// Category by extension: 0 other, 1 archive, 2 program, 3 video, 4 music, 5 image, 6 text
	public static int getPathIndex(String name) {
		int dot = name.lastIndexOf('.');
		if (dot >= 0) for (int i = 0; i < Pref.extensionLists.size(); i++)
			if (Arrays.asList((String[]) Pref.extensionLists.get(i)).contains(name.substring(dot + 1).toLowerCase(Locale.US))) return i + 1;
		return 0;
	}

	// Folder of a category: dir, followed by the category's folder name when categories are on, or the
	// category's own folder where one is set
	public static String formatPath(boolean useCategories, String dir, int index, String separator) {
		String path = new String[] {Pref.pathOther, Pref.pathArchive, Pref.pathProgram, Pref.pathVideo, Pref.pathMusic,
				Pref.pathImage, Pref.pathText}[index];
		return !useCategories ? dir : path.length() != 0 ? path : dir + separator + new String[] {Pref.nameOther,
				Pref.nameArchive, Pref.nameProgram, Pref.nameVideo, Pref.nameMusic, Pref.nameImage, Pref.nameText}[index];
	}

	// Inverse of formatPath for "dir[/category]/name"
	public static String makePath(boolean useCategories, String path) {
		path = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
		return useCategories ? path.substring(0, Math.max(path.lastIndexOf('/'), 0)) : path;
	}

	public static void prepareDir(String dir) {
		new File(dir).mkdirs();
	}

	public static long freeSpace(String path) {
		try {
			return new StatFs(path).getAvailableBytes();
		} catch (Throwable e) {
			return Long.MAX_VALUE;
		}
	}

	public static long getFileLength(String name) {
		return new File(Pref.downloadDirs, name).length();
	}

	public static boolean fileExists(String name) {
		return new File(Pref.downloadDirs, name).exists();
	}

	// The app's own folder on a removable card, the one writable there on KitKat and later
	public static boolean hasExtraDir() {
		try {
			File[] dirs = appContext.getExternalFilesDirs(null);
			if (dirs.length > 1 && dirs[1] != null) extraDir = dirs[1].getPath();
		} catch (Throwable e) {}
		return extraDir.length() != 0;
	}

	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= 19;
	}

	public static int getThemeRes() {
		return Pref.themeIndex == 0 ? R.style.ThemeLightDialog : R.style.ThemeBlackDialog;
	}

	public static int dialogBackground() {
		return Pref.themeIndex == 0 ? R.color.light_drawer_background : R.color.black_drawer_background;
	}

	private static NetworkInfo activeNetwork() {
		return ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isMobile() {
		NetworkInfo info = activeNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static void setWifiEnabled(boolean on) {
		try {
			((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
		} catch (Throwable e) {}
	}

	// Only older systems let an app switch mobile data, through a hidden method
	public static void setMobileDataEnabled(boolean on) {
		try {
			ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(appContext.getSystemService(Context.CONNECTIVITY_SERVICE), on);
		} catch (Throwable e) {}
	}

	public static void prepare() {
		if (notificationManager == null) notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (contentIntent == null) contentIntent = PendingIntent.getActivity(appContext, 4, new Intent(appContext, Main.class)
				.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
	}

	// Broadcast to Deep, which handles the "ACTN_" actions for the file in "down_name"
	public static PendingIntent createPendingIntent(String action, String fileName) {
		return PendingIntent.getBroadcast(appContext, fileName.hashCode(), new Intent(appContext, Deep.class)
				.setAction(action).putExtra("down_name", fileName), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// Adds the item's file to the media store, or removes it
	public static void registerItem(DownloadItem item, boolean add) {
		try {
			if (add) MediaScannerConnection.scanFile(appContext, new String[] {item.path}, null, null);
			else appContext.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
					MediaStore.MediaColumns.DATA + "=?", new String[] {item.path});
		} catch (Throwable e) {}
	}

	public static String copyText(String text, boolean notify) {
		try {
			((ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, text));
			if (notify) showToast(text);
		} catch (Throwable e) {}
		return text;
	}

	public static String getVersion() {
		try {
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String defaultUserAgent() {
		int index = Pref.getUserAgent();
		return index == 0 ? (userAgent != null ? userAgent : userAgents[0]) : index == 6 ? Pref.downloadCustom : userAgents[index];
	}

	// Schedule check every 9 s while the schedule is on, widget refresh every second while a widget is placed; Deep re-arms both
	public static void startSchedule() {
		if (alarmManager == null) alarmManager = widgetAlarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		if (Pref.scheduleFlag) alarmIntent = setAlarm(AlarmManager.ELAPSED_REALTIME_WAKEUP, 9000, "com.dv.get.ACTION_SERVICE_SCHD");
		if (widgetEnabled) widgetAlarmIntent = setAlarm(AlarmManager.ELAPSED_REALTIME, 1000, "com.dv.get.ACTION_WIDGET_UPDATE");
	}

	private static PendingIntent setAlarm(int type, long delay, String action) {
		PendingIntent intent = PendingIntent.getBroadcast(appContext, 0, new Intent(appContext, Deep.class).setAction(action), 0);
		if (Build.VERSION.SDK_INT >= 19) alarmManager.setExact(type, SystemClock.elapsedRealtime() + delay, intent);
		else alarmManager.setRepeating(type, SystemClock.elapsedRealtime() + delay, delay, intent);
		return intent;
	}

	public static void stopSchedule() {
		if (alarmIntent != null) alarmManager.cancel(alarmIntent);
		alarmIntent = null;
	}

	// The widget refresh runs only while the service is active and a widget is placed
	public static void setServiceActive(boolean active) {
		if (!(active && Back.running) && widgetAlarmIntent != null) {
			widgetAlarmManager.cancel(widgetAlarmIntent);
			widgetAlarmIntent = null;
		}
	}

	// Service start: notifications and alarms
	public static void setupApp() {
		prepare();
		startSchedule();
	}

	// Boot start: the service keeps running as if the app had started it
	public static void startServices(Context context) {
		Main.busy = true;
		context.startService(new Intent(context, Back.class));
	}
}
