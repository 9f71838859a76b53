/*
 * Accepts only names ending in .report, the suffix CrashHandler gives saved reports.
 */
package com.obnotix.reporter;

import java.io.File;
import java.io.FilenameFilter;

final class ReportFileFilter implements FilenameFilter{

	public final boolean accept(File dir, String name) {
        return name.endsWith(".report");
	}
}
