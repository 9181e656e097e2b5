/*
 * Reads and writes boolean, int and string values in the preferences store named
 * "MDCSelfscan-preferences", opening it through SecurePreferences with the instance password on
 * every call instead of keeping it open. Getters fall back to false, 0 or "" for absent keys, and
 * string reads and writes print and swallow any exception.
 */
package com.sytevel.selfscan.helpers.storage;

import com.sytevel.selfscan.MDCSelfscan;

public class MDCPersistantStorage {
    private String password;

    /**
     * A new store object is built on the application from MDCSelfscan.sharedInstance() for each
     * get or set, so no handle is shared between calls.
     */
    private static SecurePreferences openPreferences(String password) {
        return new SecurePreferences(MDCSelfscan.sharedInstance().getApplication(), "MDCSelfscan-preferences", password, true);
    }

    /**
     * Every instance made with this constructor uses the same constant password.
     */
    public MDCPersistantStorage() {
        this.password = "PREFERENCES_PASSWORD_PLACEHOLDER";
    }

    public MDCPersistantStorage(String password) {
        this.password = password;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return openPreferences(this.password).getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return openPreferences(this.password).getInt(key, 0);
    }

    public String getString(String key) {
        SecurePreferences preferences = openPreferences(this.password);

        String retVal = "";

        // If the read throws, "" is returned, the same as for a missing key.
        try {
            retVal = preferences.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    public void setBoolean(boolean val, String key) {
        openPreferences(this.password).put(key, val);
    }

    public void setInt(int val, String key) {
        openPreferences(this.password).put(key, val);
    }

    public void setString(String val, String key) {
        SecurePreferences preferences = openPreferences(this.password);

        // A null value removes the key instead of storing it, so a later getString returns "".
        if (val == null) {
            preferences.removeValue(key);
        } else {
            try {
                preferences.put(key, val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
