// Stand-in for the Titanium runtime's KrollDict: a plain string-keyed map of proxy properties.
package org.appcelerator.kroll;

import java.util.HashMap;

public class KrollDict extends HashMap<String, Object> {
}
