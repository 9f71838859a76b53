package com.obnotix.reporter;

import android.os.Looper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Reset on every crash; buildReport may clear it again, which keeps the previous handler from
 * being called for a crash off the main thread.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler
{

	static boolean forceClose=false;
	
	/**
	 * Read when the handler is built, before register installs it, so this holds the handler that
	 * was in place earlier.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public CrashHandler()
	{

	}

	@Override
	public final void uncaughtException(Thread thread, Throwable t)
	{
		forceClose=true;
		try
		{
			String report = ReportBuilder.buildReport(t, forceClose);
			CrashConfig.reportDir.mkdirs();
			String reportName = System.currentTimeMillis() + ".report";
			File file = new File(CrashConfig.reportDir, reportName);
			try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), CrashConfig.encoding)))
			{
				out.write(report);
				out.flush();
			}
			ReportSender.sendInBackground();
		}
		catch(Throwable ex) {ex.printStackTrace();

}
		// A dead main thread leaves the app frozen, so its crash always reaches the previous handler.
		if (forceClose || thread == Looper.getMainLooper().getThread())
		{
			defaultHandler.uncaughtException(thread, t);
		}
	}
}
