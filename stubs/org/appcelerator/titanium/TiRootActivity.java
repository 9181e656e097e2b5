// Stand-in for the Titanium runtime's TiRootActivity: at start it asks the app to verify its modules and reads app.js; it runs no script.
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class TiRootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TiApplication) getApplication()).verifyCustomModules(this);
		String appJs = KrollAssetHelper.readAsset("app.js");
		Log.d("TiRootActivity", "app.js " + (appJs == null ? "not found" : appJs.length() + " chars"));
	}
}
