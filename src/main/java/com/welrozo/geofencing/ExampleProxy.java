/*
 * Exposes a Titanium view proxy, creatable from the module, whose native view is a composite
 * layout that fills its parent in both directions. The "layout" property picks a horizontal or
 * vertical arrangement, and any other value keeps the default. The message property is fixed: the
 * getter always returns the same text and the setter only logs.
 */
package com.welrozo.geofencing;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiCompositeLayout.LayoutArrangement;
import org.appcelerator.titanium.view.TiUIView;

@Kroll.proxy(creatableInModule=UcsgeofencingandroidModule.class)
public class ExampleProxy extends TiViewProxy
{
	private class ExampleView extends TiUIView
	{
		public ExampleView(final TiViewProxy proxy)
		{
			super(proxy);
			LayoutArrangement arrangement = LayoutArrangement.DEFAULT;

			// Only the exact strings "horizontal" and "vertical" change the arrangement; other
			// values, such as "Horizontal", fall back to DEFAULT.
			if (proxy.hasProperty("layout")) {
				String layoutProperty = TiConvert.toString(proxy.getProperty("layout"));
				if (layoutProperty.equals("horizontal")) {
					arrangement = LayoutArrangement.HORIZONTAL;
				} else if (layoutProperty.equals("vertical")) {
					arrangement = LayoutArrangement.VERTICAL;
				}
			}

			setNativeView(new TiCompositeLayout(proxy.getActivity(), arrangement));
		}

		@Override
		public void processProperties(KrollDict d)
		{
			super.processProperties(d);
		}
	}

	private static final String TAG = "ExampleProxy";

	public ExampleProxy()
	{
		super();
	}

	@Override
	public TiUIView createView(Activity activity)
	{
		TiUIView view = new ExampleView(this);
		// Both flags make the view fill its parent's height and width.
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	@Override
	public void handleCreationDict(KrollDict options)
	{
		// The superclass handles the creation options first; a "message" key is only logged, not
		// stored.
		super.handleCreationDict(options);

		// example: log a message that was passed in when created
		if (options.containsKey("message")) {
			Log.d(TAG, "example created with message: " + options.get("message"));
		}
	}

	// Methods

	// example: printMessage
	@Kroll.method
	public void printMessage(String message)
	{
		Log.d(TAG, "printing message: " + message);
	}

	// Properties

	@Kroll.getProperty @Kroll.method
	public String getMessage()
	{
		return "Hello World from my module";
	}

	/**
	 * The setter ignores the value, so getMessage keeps returning the fixed text.
	 */
	@Kroll.setProperty @Kroll.method
	public void setMessage(String message)
	{
		// example: don't allow changing after creation
		Log.d(TAG, "Tried setting module message to: " + message);
	}
}
