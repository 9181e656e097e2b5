// Stand-in for the Google Analytics Titanium module: only its app-create hook, which logs.
package analytics.google;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class GoogleAnalyticsModule {

	public static void onAppCreate(TiApplication app) {
		Log.d("GoogleAnalyticsModule", "inside onAppCreate");
	}
}
