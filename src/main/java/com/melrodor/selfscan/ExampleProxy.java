/*
 * Titanium view proxy that builds a composite layout view and logs messages it receives from
 * JavaScript. createView wraps an ExampleView, whose constructor reads the proxy's layout property
 * to choose a horizontal, vertical or default arrangement, and then marks the view to fill its
 * parent's width and height. handleCreationDict lets the superclass process the creation options
 * first, then logs any message option. The message accessors keep no state: they only log or
 * return a fixed string.
 */
package com.melrodor.selfscan;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiUIView;

public class ExampleProxy extends TiViewProxy
{
    private static final String TAG = "ExampleProxy";

    private class ExampleView extends TiUIView
    {
        public ExampleView(TiViewProxy proxy) {
            super(proxy);
            TiCompositeLayout.LayoutArrangement arrangement = TiCompositeLayout.LayoutArrangement.DEFAULT;

            // Any other layout value, including a different case such as "Vertical", keeps the
            // default arrangement.
            if (proxy.hasProperty("layout")) {
                String layoutProperty = TiConvert.toString(proxy.getProperty("layout"));
                if (layoutProperty.equals("horizontal")) {
                    arrangement = TiCompositeLayout.LayoutArrangement.HORIZONTAL;
                } else if (layoutProperty.equals("vertical")) {
                    arrangement = TiCompositeLayout.LayoutArrangement.VERTICAL;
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

    public ExampleProxy()
    {
        super();
    }

    @Override
    public TiUIView createView(Activity activity) {
        TiUIView view = new ExampleView(this);
        view.getLayoutParams().autoFillsHeight = true;
        view.getLayoutParams().autoFillsWidth = true;
        return view;
    }

    @Override
    public void handleCreationDict(KrollDict options) {
        super.handleCreationDict(options);
        if (options.containsKey("message")) {
            Log.d(TAG, "example created with message: " + options.get("message"));
        }
    }

    public void printMessage(String message)
    {
        Log.d(TAG, "printing message: " + message);
    }

    public String getMessage()
    {
        return "Hello World from my module";
    }

    /**
     * This only logs the value, so getMessage still returns its fixed text afterwards.
     */
    public void setMessage(String message)
    {
        Log.d(TAG, "Tried setting module message to: " + message);
    }
}
