/*
 * Holds static settings shared by the handler, builder and sender; initialize fills the package
 * name, version and report directory from the context.
 */
package com.obnotix.reporter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

final class CrashConfig
{
	static String reportUrl = "http://ueh.dynamixsoftware.com/errors/report.ashx";
	static long projectId;
	
	static String packageName = "unknown";
	static String appVersion = "unknown";
	
    static File reportDir;
    static String encoding = "UTF-8";

	static void initialize(Context context) {
    	try
    	{
    		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

    		// A versionCode of 7 becomes "7.x"; if the lookup fails, name and version stay
    		// "unknown" while reportDir and projectId are still set below.
    		appVersion = info.versionCode + ".x";
    		
    		packageName = info.packageName;
    	}
    	catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	
    	reportDir = new File(context.getFilesDir(), "crash_reports");       //  /files
    	projectId = 54;
	}
}
