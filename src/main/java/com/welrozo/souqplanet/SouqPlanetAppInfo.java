/*
 * Reports fixed application metadata to the runtime through the app-info interface. Every getter
 * returns a literal and nothing is read at runtime, so changing the identity, deploy type or
 * display flags means editing these constants.
 */
package com.welrozo.souqplanet;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class SouqPlanetAppInfo
	implements ITiAppInfo
{
	private static final String LCAT = "AppInfo";

	public SouqPlanetAppInfo(TiApplication app)
	{
	}

	public String getDeployType()
	{
		return "production";
	}

	public String getId()
	{
		// Same string as this package name and as the prefix of the permission constant.
		return "com.welrozo.souqplanet";
	}

	public String getName()
	{
		return "Souq Planet";
	}

	public String getVersion()
	{
		return "1.4";
	}

	public String getPublisher()
	{
		return "Sample Foods Group";
	}

	public String getUrl()
	{
		return "http://";
	}

	public String getCopyright()
	{
		return "2013 by Example Soft";
	}

	public String getDescription()
	{
		return "not specified";
	}

	public String getIcon()
	{
		return "appicon.png";
	}

	public boolean isAnalyticsEnabled()
	{
		// Parses the literal to true; only a case-insensitive "true" parses that way, so any other
		// text turns the flag off.
		return Boolean.valueOf("true");
	}

	public String getGUID()
	{
		return "b7c1416b-5409-4f6f-bf9a-f66479a04502";
	}

	public boolean isFullscreen()
	{
		// Parses to false, so the app is not reported as fullscreen.
		return Boolean.valueOf("false");
	}

	public boolean isNavBarHidden()
	{
		return Boolean.valueOf("false");
	}
}
