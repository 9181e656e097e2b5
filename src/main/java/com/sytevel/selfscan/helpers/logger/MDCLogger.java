package com.sytevel.selfscan.helpers.logger;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static logger: writes to Android Log filtered by level, and always forwards every message to an
 * optional custom logger.
 */
public final class MDCLogger {

    /**
     * Starts at NONE, so nothing reaches Android Log until the level is lowered.
     */
    private static MDCLoggerLevel level = MDCLoggerLevel.MDCLOGGERLEVELNONE;

    public static MDCLoggerLevel getLoggerLevel() {
        return level;
    }

    /**
     * Log text message with its message level. Log message is collected only when global logger level is not higher than message's level.
     *
     * @param logString Log message itself.
     */
    public static void log(String logString, MDCLoggerLevel messageLevel) {

        // A message passes when its level is at or above the global one; a NONE message always
        // passes, whatever the global level, and the switch then drops it.
        if (messageLevel.getValue() >= level.getValue()) {
            switch (messageLevel) {
                case MDCLOGGERLEVELDEBUG:
                    Log.d("MDC Selfscan", logString);
                    break;
                case MDCLOGGERLEVELERROR:
                    Log.e("MDC Selfscan", logString);
                    break;
                case MDCLOGGERLEVELWARNING:
                    Log.w("MDC Selfscan", logString);
                    break;
                default:
                    break;
            }
        }

        // Runs regardless of the level check, so the custom logger receives filtered-out messages
        // too.
        try {
            // Looked up by name at runtime so the logger works whether or not the host app
            // provides this class.
            Class<?> cls = Class.forName("com.sytevel.MDCCustomLogger");
            Method m = cls.getDeclaredMethod("log", String.class);
            m.setAccessible(true);
            // Invoked with a null target, so the custom log method must be static.
            m.invoke(null, logString);
        } catch (ClassNotFoundException e) {
            // Ignore missing class used for logging
        } catch (NoSuchMethodException e) {
            // Ignore missing method used for logging
        } catch (InvocationTargetException e) {
            // Ignore failures of the custom logger
        } catch (IllegalAccessException e) {
            // Ignore failures of the custom logger
        } catch (Exception e) {
            // Ignore logging problems
        }
    }

    /**
     * Set the logger level of SDK to determine which logs to get when log method is called.
     *
     * @param logLevel This can be MDCLOGGERLEVELDEBUG, MDCLOGGERLEVELWARNING, MDCLOGGERLEVELERROR, MDCLOGGERLEVELNONE
     */
    public static void setLoggerLevel(MDCLoggerLevel logLevel) {
        MDCLogger.level = logLevel;
    }
}
