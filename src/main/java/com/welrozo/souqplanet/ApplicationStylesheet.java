/*
 * Supplies the application's stylesheet type, adding nothing to the base stylesheet.
 */
package com.welrozo.souqplanet;

import org.appcelerator.titanium.TiStylesheet;

public final class ApplicationStylesheet extends TiStylesheet {
}
