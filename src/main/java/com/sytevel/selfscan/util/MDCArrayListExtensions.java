/*
 * Reflection search that returns the first list element whose declared field of the given name
 * equals the given value, or null if no element matches.
 */
package com.sytevel.selfscan.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MDCArrayListExtensions {
    public final static <T> T objectWithProperty(final ArrayList<T> _arrayList, final String _propertyName, final Object _value) {
        for (T object : _arrayList) {
            // getDeclaredFields sees only the element's own class, never inherited fields.
            for (final Field field : object.getClass().getDeclaredFields()) {
                if (field.getName().equals(_propertyName)) {
                    field.setAccessible(true);
                    final Object value;
                    try {
                        value = field.get(object);
                        // A null field value throws here; the exception is caught and logged, and
                        // that element is skipped.
                        if (value.equals(_value)) {
                            return object;
                        }
                    } catch (final Exception e) {
                        Log.e("ARRAYLISTEXTENSIONS", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }
}
