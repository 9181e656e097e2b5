/*
 * Logging thresholds ordered by value; MDCLogger writes a message only when its level's value is
 * at least the global level's value.
 */
package com.sytevel.selfscan.helpers.logger;

public enum MDCLoggerLevel {

    MDCLOGGERLEVELDEBUG(1),
    MDCLOGGERLEVELWARNING(2),
    MDCLOGGERLEVELERROR(3),
    MDCLOGGERLEVELNONE(4);

    private final int value;

    MDCLoggerLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
