// Stand-in for the Titanium runtime's TiStylesheet: an empty base for the generated application stylesheet.
package org.appcelerator.titanium;

public class TiStylesheet {
}
