// Stand-in for the ti.map Titanium module's bootstrap: registered with the runtime, does nothing.
package ti.map;

import org.appcelerator.kroll.KrollExternalModule;

public class MapBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
	}
}
