/*
 * Uploads saved report files to the configured URL, one POST for each file, from a new
 * SenderThread on each call. The shared lock keeps two sender threads, such as the one started at
 * register and one started after a crash, from reading or deleting the same files at once. A file
 * is removed only after a 2xx reply, and the first failure ends the whole pass.
 */
package com.obnotix.reporter;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

final class ReportSender
{
	static Object lock = new Object();
	
	static FilenameFilter reportFilter = new ReportFileFilter();
	
	public static void sendInBackground()
    {
        new SenderThread().start();
    }
	
	public static void sendPendingReports()
    {
		synchronized(lock)
		{
			try
			{
				CrashConfig.reportDir.mkdirs();
	        	// listFiles returns null if the directory cannot be listed, which is handled below
	        	// the same as an empty directory.
	        	File[] files = CrashConfig.reportDir.listFiles(reportFilter);
	        	if (files == null || files.length == 0) return;
	        	
	            for(File report : files)
	            {
	            	final InputStream inputStream = new FileInputStream(report);
	        		final long reportBufferSize = report.length();
	        	    // The buffer is sized to the file, so one report is read whole into memory.
	        	    byte[] buffer = new byte[(int)reportBufferSize];
	        	    
	        	    int length = 0;
	        	    int total = 0;
	        	    // Reads until the buffer is full or the stream ends; a 1000-byte file read as
	        	    // 600 then 400 gives totals of 600, then 1000, and stops.
	        	    while (true)
	        	    {
	        	        total += length;
	        	    	if (total < reportBufferSize)
	        	    	{
	        	    		length = inputStream.read(buffer, total, buffer.length - total);
	        	            if (length < 0) break;
	        	    	}
	        	        else
	        	        {
	        	        	break;
	        	        }
	        	    }
	        	    inputStream.close();
	        	    String data = new String(buffer, CrashConfig.encoding);
	        	    
	        	    Log.d("Sender", "Sending report " + report.getName());
	        	    HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(CrashConfig.reportUrl);
					List <NameValuePair> nvps = new ArrayList <NameValuePair>();
					nvps.add(new BasicNameValuePair("data", data));
					// Both fields are sent form-encoded as UTF-8, the report text under data.
					nvps.add(new BasicNameValuePair("project_id", Long.toString(CrashConfig.projectId)));
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
					int status = httpClient.execute(httpPost).getStatusLine().getStatusCode();
					// Integer division keeps the first digit: 404 / 100 is 4, so the report is
					// refused.
					if (status / 100 != 2) throw new IOException("Report refused: " + status);
					
	                // Deleted only after the server accepts it. Any failure, an error status too,
	                // jumps to the catch and leaves this file and the rest for a later run.
	                report.delete();
	                Log.d("Sender", "Report sent " + report.getName());
	            }
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
    }
}
