/*
 * Registers the crash reporter before the rest of application start-up.
 */
package honey.nivax.idm.one;

import android.app.Application;

import com.obnotix.reporter.CrashAgent;

public class AApp extends Application
{
	@Override
	public void onCreate()
	{
		CrashAgent.register(this);
		super.onCreate();
	}
}
