/*
 * Tests the crash reporter against a receiver on loopback: an uncaught crash writes a report file
 * that is sent once register runs, a crash naming gms reaches the prior default handler only from
 * the main thread, and buildReport sets force_close, escapes text and acts on some messages.
 */
package com.obnotix.reporter;

import android.content.Intent;
import android.preference.PreferenceManager;

import crashreceiver.ReportReceiver;

import honey.nivax.idm.one.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CrashTest extends AppTest
{
	/**
	 * listFiles returns null when the folder is missing, so an empty array is returned instead and
	 * callers can always count.
	 */
	private static File[] reports()
	{
		File[] files = CrashConfig.reportDir.listFiles(new ReportFileFilter());
		return files == null ? new File[0] : files;
	}

	@Test
	public void crashLeavesReportThatTheNextStartSends() throws Exception
	{
		ReportReceiver receiver = new ReportReceiver();
		CrashConfig.reportUrl = receiver.url();
		// With nothing listening at the address, sendPendingReports below cannot deliver, so the
		// one report file stays.
		receiver.stop();
		IllegalStateException cause = new IllegalStateException("inner");
		// The uncaught exception reaches the default handler on this thread, and join returns only
		// after that handler has run.
		Thread thread = new Thread(() -> { throw new RuntimeException("outer", cause); });
		thread.start();
		thread.join();
		ReportSender.sendPendingReports();
		assertEquals(1, reports().length);
		String report = new String(Files.readAllBytes(reports()[0].toPath()), "UTF-8");
		assertTrue(report.startsWith("{package_name:\"honey.nivax.idm.one\",package_version:\"1.x\""));
		int inner = report.indexOf("name:\"java.lang.IllegalStateException\"");
		assertTrue(report.indexOf("name:\"java.lang.RuntimeException\",message:\"outer\"") < inner);
		// Each exception lists its own frames: only the cause was made on the test's thread.
		String test = "method_name:\"crashLeavesReportThatTheNextStartSends\"";
		assertFalse(report.substring(0, inner).contains(test));
		assertTrue(report.substring(inner).contains(test));

		// A fresh receiver is up now; register sends the pending report, and the wait ends once it
		// has arrived and the file is gone.
		receiver = new ReportReceiver();
		CrashConfig.reportUrl = receiver.url();
		CrashAgent.register(RuntimeEnvironment.getApplication());
		// The lambda needs an effectively final copy, since receiver was reassigned.
		ReportReceiver sent = receiver;
		assertTrue(waitFor(() -> sent.reports.size() == 1 && reports().length == 0, 10000));
		assertEquals(report, receiver.reports.get(0));
		receiver.stop();
	}

	/** A gms crash off the main thread passes over the previous handler; the main thread's still reaches it. */
	@Test
	public void gmsCrashClosesTheAppOnlyFromTheMainThread()
	{
		java.util.List<Thread> closed = new java.util.ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> closed.add(thread));
		CrashHandler handler = new CrashHandler();
		RuntimeException gms = new RuntimeException("com.google.android.gms failed");
		handler.uncaughtException(new Thread(), gms);
		assertTrue(closed.isEmpty());
		handler.uncaughtException(Thread.currentThread(), gms);
		assertEquals(java.util.Collections.singletonList(Thread.currentThread()), closed);
	}

	@Test
	public void reportRules()
	{
		Throwable gms = new RuntimeException("com.google.android.gms failed");
		// A gms message gives force_close:0 and any other force_close:1; the quote and newline are
		// written as \" and \n.
		assertTrue(ReportBuilder.buildReport(gms, true).contains("force_close:0,"));
		assertTrue(ReportBuilder.buildReport(new RuntimeException("x\"y\n"), true).contains("force_close:1,"));
		assertTrue(ReportBuilder.buildReport(new RuntimeException("x\"y\n"), true).contains("message:\"x\\\"y\\n\""));

		// An icon message sets ICON_NONE in the default preferences.
		ReportBuilder.buildReport(new RuntimeException("Couldn't create icon: x"), true);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("ICON_NONE", false));

		// Three such crashes start exactly two activities, the first a VIEW intent.
		for (int i = 0; i < 3; i++)
			ReportBuilder.buildReport(new RuntimeException("android.support.v7.view.menu.MenuBuilder"), true);
		Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, first.getAction());
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
