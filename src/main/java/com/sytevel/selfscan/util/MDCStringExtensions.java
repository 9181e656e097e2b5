/*
 * Null-safe emptiness check; a whitespace-only string such as " " counts as non-empty.
 */
package com.sytevel.selfscan.util;

public final class MDCStringExtensions {
    public static boolean isNullOrEmpty(final String string) {
        return ((string == null) || (string.equals("")));
    }
}
