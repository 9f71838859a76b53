/*
 * Draws the home-screen widget and reacts to system and app broadcasts. onUpdate fills up to three
 * progress rows from DownloadStore.getAll and, when none are filled, shows either the schedule
 * line or the widFon view. onReceive holds a partial wake lock while it dispatches on the action.
 * Boot, Wi-Fi, battery, power and the schedule alarm pause or resume every download. A
 * widget-update action redraws all widgets and re-arms a one-second alarm, and a widget tap opens
 * Main. The static start and stop flags carry state across alarm ticks, so each scheduled minute
 * acts once.
 */
package honey.nivax.idm.one;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Deep extends AppWidgetProvider {

    /**
     * Row i pairs widgetBarIds[i] with widgetTextIds[i]; both arrays hold three ids, which caps
     * the rows onUpdate can fill.
     */
    private static int[] widgetBarIds = new int[] {R.id.widBar1, R.id.widBar2, R.id.widBar3};
    private static int[] widgetTextIds = new int[] {R.id.widText1, R.id.widText2, R.id.widText3};

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Keeps the first context seen as Util.appContext; an existing one is never replaced.
        if (Util.appContext == null)
            Util.appContext = context;

        if (context == null)
            return;

        // An empty id list is treated like removal of the last widget: onDisabled runs and nothing
        // is drawn.
        if (appWidgetIds.length == 0) {
            onDisabled(context);
            return;
        }

        // One RemoteViews is built and pushed to every id, so all widget instances show the same
        // content.
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.back_widget);

        Intent receiverActivity = new Intent(context, Deep.class);
        receiverActivity.setAction("com.dv.get.ACTION_WIDGET_RECEIVER");
        // A tap anywhere on widLayout broadcasts the widget-receiver action back to this class,
        // and onReceive answers it by opening Main.
        PendingIntent pending = PendingIntent.getBroadcast(context, 5, receiverActivity, 0);
        updateViews.setOnClickPendingIntent(R.id.widLayout, pending);

        // Every row starts hidden, and only rows the next loop fills are made visible again.
        for (int index = 0; index < 3; index++) {
            updateViews.setViewVisibility(widgetBarIds[index], View.INVISIBLE);
            updateViews.setViewVisibility(widgetTextIds[index], View.INVISIBLE);
        }

        int counter = 0;
        DownloadItem fileItem;
        ArrayList<DownloadItem> runningItems = DownloadStore.getAll();
        for (int index = 0, numItems = runningItems.size(); index < numItems; index++) {
            fileItem = runningItems.get(index);
            // A bar shows progress only when totalSize is non-zero and stage is -1. It is scaled
            // to 480 steps in long math so large byte counts don't overflow int: 300 of 1200 bytes
            // gives 480*300/1200 = 120. Any other item gets an empty bar with max 1.
            if (fileItem.totalSize != 0 && fileItem.stage == -1)
                updateViews.setProgressBar(widgetBarIds[counter], 480, (int)(480L * fileItem.downloadedBytes / fileItem.totalSize), false);
            else
                updateViews.setProgressBar(widgetBarIds[counter], 1, 0, false);
            updateViews.setTextViewText(widgetTextIds[counter], fileItem.fileName);
            updateViews.setViewVisibility(widgetBarIds[counter], View.VISIBLE);
            // counter advances only after a row is shown, so it counts filled rows and indexes the
            // next one.
            updateViews.setViewVisibility(widgetTextIds[counter++], View.VISIBLE);
            if (counter == 3)
                break;
        }

        if (counter == 0) {
            // With no rows, the schedule line shows only while Back runs and scheduling is on;
            // otherwise widFon is shown instead.
            if (!Back.running || !Pref.scheduleFlag) {
                updateViews.setViewVisibility(R.id.widSchd, View.INVISIBLE);
                updateViews.setViewVisibility(R.id.widFon, View.VISIBLE);
            } else {
                StringBuilder builder = new StringBuilder();
                // The line reads clock, start time and stop time separated by "  |  ", for example
                // "now  |  08:30  |  17:00".
                updateViews.setTextViewText(R.id.widSchd, builder.append(Util.clockFormat.format(new Date())).append("  |  ").append(Pref.scheduleStart).append("  |  ").append(Pref.scheduleStop).toString());
                updateViews.setViewVisibility(R.id.widSchd, View.VISIBLE);
                updateViews.setViewVisibility(R.id.widFon, View.INVISIBLE);
            }
        } else {
            updateViews.setViewVisibility(R.id.widSchd, View.INVISIBLE);
            updateViews.setViewVisibility(R.id.widFon, View.INVISIBLE);
        }

        // The try wraps the whole loop, so a throw from one update silently skips the remaining
        // ids.
        try {
            for (int index = 0, length = appWidgetIds.length; index < length; index++)
                appWidgetManager.updateAppWidget(appWidgetIds[index], updateViews);
        } catch (Throwable err) {}
    }

    /**
     * Set once the start or stop minute has been acted on and cleared on any tick outside that
     * minute, so repeated ticks within one minute act only once.
     */
    private static boolean scheduleStartDone = false;
    private static boolean scheduleStopDone = false;

    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        if (Util.appContext == null)
            Util.appContext = context;

        PowerManager.WakeLock wakeLock = null;

        try {
            PowerManager powerManager = (PowerManager) Util.appContext.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running while the broadcast is handled and is
            // released at the end. Failure to get or acquire it is ignored, and the work goes on
            // without it.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKELOCK");
            wakeLock.acquire();
        } catch (Throwable err) {}

        String action = intent.getAction();

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Services start on boot only when the SERV_AUTO preference is true, with false as the
            // default; otherwise the process is killed and the method returns.
            if (!pref.getBoolean("SERV_AUTO", false)) {
                android.os.Process.killProcess(android.os.Process.myPid());
                if (wakeLock != null) {
                    try {
                        wakeLock.release();
                    } catch (Throwable err) {}
                }
                return;
            }
            Util.startServices(context);
        } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) && Pref.wifiFlag && Pref.wifiAuto) {
            // These branches run only when both wifiFlag and wifiAuto are set. A missing state
            // extra defaults to disabling, which pauses all downloads.
            final int wifiIntent = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
            if (wifiIntent == WifiManager.WIFI_STATE_ENABLED)
                DownloadStore.resumeAll();
            else if (wifiIntent == WifiManager.WIFI_STATE_DISABLING)
                DownloadStore.pauseAll();
        } else if (action.contains("ACTN_")) {
            // Any action containing "ACTN_" looks up the download named by down_name. Only
            // ACTN_OPEN acts, opening that item; a missing name or an unknown item does nothing.
            String fileName = intent.getStringExtra("down_name");
            if (fileName != null) {
                DownloadItem fileItem = DownloadStore.find(fileName);
                if (fileItem != null && action.compareTo("ACTN_OPEN") == 0)
                    fileItem.open();
            }
        } else if (action.compareTo("com.dv.get.ACTION_SERVICE_SCHD") == 0) {
            // Runs once per schedule alarm tick. It compares the local hour and minute with the
            // "H:MM" start and stop strings; each must hold two integers around a colon, or
            // parsing throws.
            if (Pref.scheduleFlag) {

                Calendar calendar = new GregorianCalendar();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                String[] parts = Pref.scheduleStart.split(":");
                // parseInt accepts a leading zero, so "08:30" matches at hour 8, minute 30.
                if (Integer.parseInt(parts[0]) == hour && Integer.parseInt(parts[1]) == minute) {
                    // Start actions: resume every download, then switch on mobile data or Wi-Fi
                    // when their schedule options are set.
                    if (!scheduleStartDone) {
                        DownloadStore.resumeAll();
                        scheduleStartDone = true;
                        if (Pref.scheduleMobile)
                            Util.setMobileDataEnabled(true);
                        if (Pref.scheduleWifi)
                            Util.setWifiEnabled(true);
                    }
                } else {
                    scheduleStartDone = false;
                }

                parts = Pref.scheduleStop.split(":");
                if (Integer.parseInt(parts[0]) == hour && Integer.parseInt(parts[1]) == minute) {
                    if (!scheduleStopDone) {
                        DownloadStore.pauseAll();
                        DownloadStore.pauseAll();
                        scheduleStopDone = true;
                        if (Pref.scheduleMobile)
                            Util.setMobileDataEnabled(false);
                        if (Pref.scheduleWifi)
                            Util.setWifiEnabled(false);
                        // With scheduleRepeat set, the schedule turns itself off after one stop,
                        // both in memory and in the SCHD_FLAG preference, and the drawer is
                        // refreshed.
                        if (Pref.scheduleRepeat) {
                            Pref.scheduleFlag = false;
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("SCHD_FLAG", false).commit();
                            Main.refreshDrawerAdapter();
                        }
                        if (Pref.scheduleExit)
                            Main.busy = false;
                    }
                } else {
                    scheduleStopDone = false;
                }

                // setExact fires once, so each tick re-arms the alarm 9 seconds ahead. That is
                // shorter than a minute, so several ticks land in each scheduled minute and the
                // done flags collapse them to one action. Re-arming happens here only while
                // scheduleFlag is set.
                if (Build.VERSION.SDK_INT >= 19 && Util.alarmManager != null && Util.alarmIntent != null)
                    Util.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 9000, Util.alarmIntent);

            }
        } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            if (Pref.powerStop != 0) {
                final int chargeIntent = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Battery checks apply only when powerStop is non-zero and the device is neither
                // charging nor full; a missing status reads as -1 and passes.
                if (chargeIntent != BatteryManager.BATTERY_STATUS_CHARGING && chargeIntent != BatteryManager.BATTERY_STATUS_FULL) {
                    final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                    final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // The percentage uses integer math, so level 45 of scale 200 gives 22. If it
                    // is below powerStop, a toast shows and every download pauses. Missing level
                    // and scale both default to 100, giving 100%.
                    if (scale != 0 && ((level * 100) / scale) < Pref.powerStop) {
                        Util.showToast(R.string.s3234);
                        DownloadStore.pauseAll();
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            // With powerAuto set, plugging in resumes every download and unplugging pauses them.
            if (Pref.powerAuto)
                DownloadStore.resumeAll();
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            if (Pref.powerAuto)
                DownloadStore.pauseAll();
        }

        // This check is separate from the chain above, so it also runs after any branch there.
        // Because setExact fires once, the one-second widget alarm is re-armed on each update;
        // ELAPSED_REALTIME doesn't wake the device.
        if (action.compareTo("com.dv.get.ACTION_WIDGET_UPDATE") == 0) {
            try {
                ComponentName thisWidget = new ComponentName(context.getPackageName(), Deep.class.getName());
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                onUpdate(context, appWidgetManager, appWidgetIds);
                if (Build.VERSION.SDK_INT >= 19 && Util.widgetAlarmManager != null && Util.widgetAlarmIntent != null)
                    Util.widgetAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, Util.widgetAlarmIntent);
            } catch (Throwable err) {}
        } else if (action.compareTo("com.dv.get.ACTION_WIDGET_RECEIVER") == 0) {
            // The broadcast from a widget tap opens the Main activity.
            Intent newActivity = new Intent(Util.appContext, Main.class);
            Util.startActivity(newActivity);
        }

        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Throwable err) {}
        }
    }

    /**
     * Marks the widget enabled and starts the schedule, but only while the Back service is
     * running.
     */
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (Util.appContext == null)
            Util.appContext = context;
        Util.widgetEnabled = true;
        if (Back.running)
            Util.startSchedule();
    }

    /**
     * Also reached from onUpdate when it gets no ids. If Back is running, it is set inactive
     * before the widget is marked disabled.
     */
    public void onDisabled(Context context) {
        if (Util.appContext == null)
            Util.appContext = context;
        if (Back.running)
            Util.setServiceActive(false);
        Util.widgetEnabled = false;
        super.onDisabled(context);
    }

}
