/*
 * Root activity for the app; all behavior comes from the base root activity.
 */
package com.welrozo.souqplanet;

import org.appcelerator.titanium.TiRootActivity;

public final class SouqPlanetActivity extends TiRootActivity
{
}
