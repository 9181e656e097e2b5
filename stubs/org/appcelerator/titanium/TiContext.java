// Stand-in for the Titanium runtime's TiContext: the activity a module is created in.
package org.appcelerator.titanium;

import android.app.Activity;
import android.content.Context;

public class TiContext {

	private final Activity activity;

	public TiContext(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public Context getAndroidContext() {
		return activity;
	}
}
