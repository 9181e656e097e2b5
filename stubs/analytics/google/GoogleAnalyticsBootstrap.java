// Stand-in for the Google Analytics Titanium module's bootstrap: registered with the runtime, does nothing.
package analytics.google;

import org.appcelerator.kroll.KrollExternalModule;

public class GoogleAnalyticsBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
	}
}
