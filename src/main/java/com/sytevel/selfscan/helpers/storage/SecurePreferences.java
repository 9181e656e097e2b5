/*
 * Stores strings, booleans and ints in a private SharedPreferences file; booleans and ints are
 * turned into text, so every write ends in put(String, String) and every typed read goes through
 * getString. Keys pass through toKey and values through AesCipher under the one password given at
 * construction. Writes are committed synchronously.
 */
package com.sytevel.selfscan.helpers.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytevel.selfscan.internal.AesCipher;

/**
 * SharedPreferences whose values, and keys when asked, are stored encrypted with a password. A
 * value that does not decrypt with the password (for example one written under another password)
 * reads as absent.
 */
public class SecurePreferences {
    private SharedPreferences preferences;
    private String password;
    private boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String password, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.password = password;
        this.encryptKeys = encryptKeys;
    }

    public void put(String key, String value) {
        // A null value deletes the entry instead of storing it, so a later read returns the
        // caller's default.
        if (value == null) {
            removeValue(key);
        } else {
            // commit() writes on the calling thread before returning; encrypt can throw
            // IllegalStateException here.
            preferences.edit().putString(toKey(key), encrypt(value)).commit();
        }
    }

    public void put(String key, boolean value) {
        put(key, Boolean.toString(value));
    }

    public void put(String key, int value) {
        put(key, Integer.toString(value));
    }

    public void removeValue(String key) {
        preferences.edit().remove(toKey(key)).commit();
    }

    public String getString(String key, String defaultValue) {
        String stored = preferences.getString(toKey(key), null);
        if (stored == null) {
            return defaultValue;
        }
        // Any decryption failure gives the default rather than an exception.
        try {
            return AesCipher.decrypt(password, stored);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        // Boolean.parseBoolean gives false for any text other than "true" in any case.
        return (value != null) ? Boolean.parseBoolean(value) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        // Text that is not a whole number, such as "abc", gives the default.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Used on both write and read, so with encryptKeys set an entry is found again only if
     * encrypting a key yields the same text each time.
     */
    private String toKey(String key) {
        return encryptKeys ? encrypt(key) : key;
    }

    private String encrypt(String text) {
        try {
            return AesCipher.encrypt(password, text);
        } catch (Exception e) {
            // Wrapped unchecked, so put, removeValue and every getter can throw when keys are
            // encrypted.
            throw new IllegalStateException("Could not encrypt preference", e);
        }
    }
}
