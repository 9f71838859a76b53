/*
 * Turns a throwable and its cause chain into one report string, which the crash handler saves to a
 * file. Each throwable becomes an object with its name, escaped message and frames, and the chain
 * is wrapped in a header with package, device, time and force-close fields. While walking the
 * chain, checks on frames and messages can clear the force-close flag, both the local copy written
 * to the report and the shared CrashHandler.forceClose. Two message patterns also write values to
 * the default shared preferences of Util.appContext.
 */
package com.obnotix.reporter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import honey.nivax.idm.one.R;
import honey.nivax.idm.one.Util;

public final class ReportBuilder
{
	/**
	 * Builds one report in a JSON-like form, with unquoted keys, listing t and each of its causes
	 * in chain order. The value of forceClose is written as force_close, and several checks below
	 * clear it.
	 */
	public static String buildReport(Throwable t, boolean forceClose) {
        // Entries are collected apart from the header because force_close can only be written once
        // the whole chain has been checked.
        StringBuilder exceptions = new StringBuilder(300);
        
        
        // The frames of the throwable being written: each cause in the loop reads its own.
        StackTraceElement[] frames;
        
        
        
        do
        {
        	frames = t.getStackTrace();
        	String name = t.getClass().getName();
        	for (int i = 0; i < frames.length; i++) {
        		
        		// Only the first matching frame counts, so java.lang.NullPointerException becomes
        		// com.dv.java.lang.NullPointerException once, and only the local flag is cleared.
        		if(frames[i].getClassName().contains("com.dv.")) {
        			name = "com.dv." + name;
        			forceClose=false;
        			break;
        		}
        	}
        	// A null message becomes empty, so the contains checks and escaping below never see
        	// null.
        	String msg=(t.getMessage() != null) ? t.getMessage() : "";
        	// A message mentioning com.google.android.gms clears both flags, so the previous
        	// handler is skipped unless the main thread crashed.
        	if(msg.contains("com.google.android.gms")){
        		CrashHandler.forceClose=false;
        		forceClose=false;
        		
        	}
        	if(msg.contains("Couldn't create icon:")){
        		// commit writes all four values synchronously before the report is finished.
        		SharedPreferences shared=PreferenceManager.getDefaultSharedPreferences(Util.appContext);
            	shared.edit().putBoolean("ICON_NONE", true).putBoolean("NOTE_FLAG", true).putBoolean("SERV_FLAG", false).putInt("SERV_STOP_2", 11).commit();
            }
            if(msg.contains("android.support.v7.view.menu.MenuBuilder") || msg.contains("MenuItemCompat.getActionProvider")) {
            	
            	SharedPreferences shared=PreferenceManager.getDefaultSharedPreferences(Util.appContext);
            	// SUPPORT_1 counts how often the view below was opened, capped at two, and only
            	// while forceClose is still set.
            	int count=shared.getInt("SUPPORT_1", 0);
            	// With count 1 and forceClose set, count becomes 2 and the view opens; on a third
            	// matching crash it no longer opens.
            	if(count<2&&forceClose){
            		shared.edit().putInt("SUPPORT_1",++count).commit();
            		try{
            		Util.appContext.startActivity(new Intent("android.intent.action.VIEW",Uri.parse(Util.getString(R.string.act45)+".old")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            		// Cleared only if startActivity returns; a thrown error is swallowed and
            		// forceClose stays set.
            		forceClose=false;
            		}
            		catch(Throwable th){}
            	}
            }
            exceptions.append("{");
            exceptions.append("name:\""); exceptions.append(name); exceptions.append("\",");
            // The message is escaped, but the name and frame fields are appended as they are.
            exceptions.append("message:\""); appendEscaped(msg, exceptions); exceptions.append("\",");
            exceptions.append("stacktrace:[");
            for (int i = 0; i < frames.length; i++)
            {
            	StackTraceElement element = frames[i];
            	exceptions.append("{");
            	exceptions.append("method_name:\""); exceptions.append(element.getMethodName()); exceptions.append("\",");
            	// A frame with no file name is written as "null" by StringBuilder.append.
            	exceptions.append("file_name:\""); exceptions.append(element.getFileName()); exceptions.append("\",");
            	exceptions.append("class_name:\""); exceptions.append(element.getClassName()); exceptions.append("\",");
            	// The line number goes in quotes as text; frames without one give a negative
            	// number.
            	exceptions.append("line_number:\""); exceptions.append(element.getLineNumber()); exceptions.append("\"");
            	exceptions.append("}");            
                // A comma goes only between frames, so an empty stack gives stacktrace:[].
                if (i != frames.length - 1)
                {
                	exceptions.append(',');
                }
                
                // Unlike the com.dv. check, this one does not break, so every frame is still
                // written.
                if(element.getClassName().contains("com.google.android.gms")){
            		CrashHandler.forceClose=false;
            		forceClose=false;
            		
            	}
            }            
            exceptions.append("]");
            exceptions.append("}");
            

            t = t.getCause();

            // Entries are comma-separated, with no comma after the last cause.
            if (t != null)
            {
            	exceptions.append(',');
            }
        } while (t != null);    

        StringBuilder report = new StringBuilder(300);
        report.append("{");
        report.append("package_name:\""); report.append(CrashConfig.packageName); report.append("\",");
        report.append("package_version:\""); report.append(CrashConfig.appVersion); report.append("\",");
        report.append("model:\""); report.append(android.os.Build.MODEL); report.append("\",");
        report.append("version:\""); report.append(android.os.Build.VERSION.RELEASE); report.append("\",");
        report.append("protocol_version:1,");
        // Written from the local flag as left after every check on the whole chain.
        report.append("force_close:"); report.append(forceClose? "1,":"0,");
        report.append("date:"); report.append(System.currentTimeMillis()); report.append(',');
        report.append("exceptions:[");
        report.append(exceptions);
        report.append("]");
        report.append("}");
        return report.toString();
	}
	
	/**
	 * Escapes backslash, double quote, backspace, tab, newline and carriage return; other
	 * characters, other control characters included, pass through, so a"b becomes a\"b.
	 */
	private static void appendEscaped(String text, StringBuilder destination)
	{
        // Null or empty text appends nothing, leaving message:"" in the entry.
        if (text == null || text.length() == 0)
        {
            return;
        }

        int i = 0;
        char c;
        for (int i1 = text.length(); i < i1; i++) 
        {
            c = text.charAt(i);
            switch (c)
            {
                case '\\':
                case '"':
                	destination.append('\\');
                	destination.append(c);
                    break;

                case '\b':
                	destination.append("\\b");
                    break;

                case '\t':
                	destination.append("\\t");
                    break;

                case '\n':
                	destination.append("\\n");
                    break;

                case '\r':
                	destination.append("\\r");
                    break;

                default:
                	destination.append(c);
                    break;
            }
        }
	}
}
