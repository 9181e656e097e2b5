package com.sytevel.selfscan.internal;

import java.util.ArrayList;

/**
 * Callbacks for ObjectFieldIterator, with one overload per field type it tells apart. Other types,
 * boxed values and other primitives arrive through the Object overload. Only a field declared
 * exactly as ArrayList uses the list overload. Returning false stops iteration after the current
 * field.
 */
public interface FieldVisitor {
    /**
     * Visit a char field.
     * @param object The object that owns the field.
     * @param name The name of the field.
     * @param value The value of this field.
     * @return Return true to continue visiting.
     */
    boolean iterated(Object object, String name, char value);

    /**
     * Visit an int field.
     *
     * @param object The object that owns the field.
     * @param name The name of the field.
     * @param value The value of this field.
     * @return Return true to continue visiting.
     */
    boolean iterated(Object object, String name, int value);

    /**
     * Visit an object field.
     * @param object The object that owns the field.
     * @param name The name of the field.
     * @param value The value of this field.
     * @return Return true to continue visiting.
     */
    boolean iterated(Object object, String name, Object value);

    /**
     * Visit an ArrayList field.
     * @param object The object that owns the field.
     * @param name The name of the field.
     * @param list The value of this field.
     * @return Return true to continue visiting.
     */
    boolean iterated(Object object, String name, ArrayList<Object> list);

    /**
     * Visit a String field.
     * @param object The object that owns the field.
     * @param name The name of the field.
     * @param value The value of this field.
     * @return Return true to continue visiting.
     */
    boolean iterated(Object object, String name, String value);
}
