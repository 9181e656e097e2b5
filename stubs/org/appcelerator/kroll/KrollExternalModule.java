// Stand-in for the Titanium runtime's KrollExternalModule: the bootstrap interface of an external module.
package org.appcelerator.kroll;

public interface KrollExternalModule {
	void bootstrap();
}
