// Stand-in for the Titanium runtime's KrollModule: base class of modules, keeps the registered module infos.
package org.appcelerator.kroll;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.appcelerator.titanium.TiContext;

public class KrollModule {

	// Keyed by module id, so registering the same module again replaces its info.
	private static final Map<String, KrollModuleInfo> customModuleInfos = new LinkedHashMap<String, KrollModuleInfo>();

	public KrollModule() {
	}

	public KrollModule(TiContext tiContext) {
	}

	public static void addCustomModuleInfo(KrollModuleInfo info) {
		customModuleInfos.put(info.getId(), info);
	}

	public static Map<String, KrollModuleInfo> getCustomModuleInfos() {
		return Collections.unmodifiableMap(customModuleInfos);
	}
}
