// Stand-in for the Titanium runtime's old org.appcelerator.titanium.util.Log: hands on to android.util.Log.
package org.appcelerator.titanium.util;

public class Log {

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}
}
