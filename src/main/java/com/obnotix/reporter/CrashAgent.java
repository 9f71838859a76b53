/*
 * Sets up crash capture: config first, since the handler and sender read reportDir, then the
 * handler, then uploading saved reports.
 */
package com.obnotix.reporter;

import android.content.Context;
import android.util.Log;

public final class CrashAgent
{
	
	public static String TAG = "ErrorAgent";

	public static void register(Context context)
	{
		Log.i(TAG, "Registering custom exceptions handler");
		CrashConfig.initialize(context);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		ReportSender.sendInBackground();
	}
}
