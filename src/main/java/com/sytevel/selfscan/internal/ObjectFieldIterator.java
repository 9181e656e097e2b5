/*
 * Walks the fields declared on an object's own class, static ones included and inherited ones left
 * out, and hands each to the FieldVisitor overload for its type. Returns the visitor's last
 * answer; a null object or a class with no fields returns true.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ObjectFieldIterator {

    public static boolean iterate(Object object, FieldVisitor delegate) {
        boolean shouldContinue = true;

        if (object != null) {
            Field[] fields = object.getClass().getDeclaredFields();

            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    // Types are compared exactly, so only int, char, ArrayList and String get
                    // their own overloads; Integer, LinkedList or List-typed fields go to the
                    // Object overload.
                    if (field.getType() == int.class) {
                        shouldContinue = delegate.iterated(object, field.getName(), field.getInt(object));
                    } else if (field.getType() == char.class) {
                        shouldContinue = delegate.iterated(object, field.getName(), field.getChar(object));
                    } else if (field.getType() == ArrayList.class) {
                        shouldContinue = delegate.iterated(object, field.getName(), (ArrayList<Object>) field.get(object));
                    } else if (field.getType() == String.class) {
                        shouldContinue = delegate.iterated(object, field.getName(), (String) field.get(object));
                    } else {
                        shouldContinue = delegate.iterated(object, field.getName(), field.get(object));
                    }
                } catch (IllegalArgumentException e) {
                    MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
                } catch (IllegalAccessException e) {
                    MDCLogger.log(e.getMessage(), MDCLoggerLevel.MDCLOGGERLEVELERROR);
                }

                // A false from the visitor stops the walk and is returned to the caller.
                if (!shouldContinue) {
                    break;
                }
            }
        }

        return shouldContinue;
    }
}
