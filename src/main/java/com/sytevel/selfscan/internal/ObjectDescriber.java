/*
 * Builds a one-line text for an object by passing itself to ObjectFieldIterator as the visitor and
 * appending "name: value" for each field, joined by ", " and wrapped in braces. For example,
 * fields x=1 and s="a" give "{x: 1, s: a}". Every overload returns true, so the iterator never
 * stops early.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.util.MDCStringExtensions;

import java.util.ArrayList;

public class ObjectDescriber implements FieldVisitor {
    private String description;

    public static String getDescriptionForObject(Object object) {
        ObjectDescriber describer = new ObjectDescriber("");

        ObjectFieldIterator.iterate(object, describer);

        return "{" + describer.description + "}";
    }

    private ObjectDescriber(String description) {
        this.description = description;
    }

    /**
     * The separator depends on whether anything has been written yet, so the first entry gets
     * none.
     */
    private String separator() {
        return (MDCStringExtensions.isNullOrEmpty(description)) ? "" : ", ";
    }

    @Override
    public boolean iterated(Object object, String name, ArrayList<Object> list) {
        String listDescription = "";
        String separator = "";

        // A null list is printed as "name: null" through the Object overload.
        if (list == null) {
            return iterated(object, name, (Object) null);
        }

        // Elements use their own toString and are wrapped in braces, so a list of 1 and 2 gives
        // "items: {1, 2}".
        for (Object o : list) {
            listDescription += separator + o.toString();

            separator = ", ";
        }

        description += separator() + name + ": {" + listDescription + "}";

        return true;
    }

    @Override
    public boolean iterated(Object object, String name, char value) {
        description += separator() + name + ": " + value;

        return true;
    }

    @Override
    public boolean iterated(Object object, String name, int value) {
        description += separator() + name + ": " + value;

        return true;
    }

    @Override
    public boolean iterated(Object object, String name, Object value) {
        description += separator() + name + ": " + String.valueOf(value);

        return true;
    }

    @Override
    public boolean iterated(Object object, String name, String value) {
        description += separator() + name + ": " + value;

        return true;
    }
}
