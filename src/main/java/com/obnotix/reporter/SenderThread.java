/*
 * Runs one upload pass of pending reports off the calling thread.
 */
package com.obnotix.reporter;

final class SenderThread extends Thread
{
	public final void run()
	{
		ReportSender.sendPendingReports();
	}
}
