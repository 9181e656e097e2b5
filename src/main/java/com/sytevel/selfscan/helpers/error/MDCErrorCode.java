/*
 * Error codes reported by the SDK, each bound to a fixed integer that getValue returns and that
 * fromValue maps back to a constant.
 */
package com.sytevel.selfscan.helpers.error;

/**
 * Possible error codes returned by the SDK.
 */
public enum MDCErrorCode {

    SELFSCAN_WEB_SERVICE_ERROR(1),
    SELFSCAN_CONNECTION_ERROR(2),
    SELFSCAN_NO_TRIP_ERROR(3),
    SELFSCAN_SYNCHRONIZATION_ERROR(4),
    SELFSCAN_OFFLINE_DB_ERROR(5),
    SELFSCAN_INVALID_EOT_BARCODE(6),
    SELFSCAN_INVALID_SHOPPINGLIST(7),
    SELFSCAN_NO_ACTIVE_SHOPPINGLIST_ERROR(8),
    SELFSCAN_FAILED_TO_UPDATE_SHOPPINGLIST_ITEM(9),
    SELFSCAN_WEB_SERVICE_REQUEST_ACTIVE_ERROR(10),
    SELFSCAN_APP_VERSION_OUT_OF_DATE_ERROR(11),
    SELFSCAN_UNIQUE_ITEM_ALREADY_ADDED_ERROR(12),
    SELFSCAN_MARKDOWN_LIQUIDATION_NOT_ALLOWED_ERROR(13),
    SELFSCAN_CUSTOMERCARD_NOT_REGISTERED_ERROR(14),
    SELFSCAN_CUSTOMERCARD_BLOCKED_ERROR(15),
    SELFSCAN_ITEM_NOT_FOUND_ERROR(16),
    SELFSCAN_LINKED_ITEM_NOT_FOUND_ERROR(17),
    SELFSCAN_ITEM_NOT_ALLOWED_ERROR(18),
    SELFSCAN_QUANTITY_EXCEEDS_MULTIPACK_COUNT_ERROR(19),
    SELFSCAN_QUANTITY_EXCEEDS_ITEM_COUNT_ERROR(20),
    /**
     * Values must stay unique, since fromValue returns the first constant in declaration order
     * whose value matches.
     */
    SELFSCAN_DEFAULT_ERROR(100);

    private final int value;

    /**
     * Scans values() in order; an integer with no matching constant, such as 0 or 21, gives
     * SELFSCAN_DEFAULT_ERROR, so the result is never null.
     */
    public static MDCErrorCode fromValue(int value) {
        for (MDCErrorCode errorCode : MDCErrorCode.values()) {
            if (errorCode.getValue() == value) {
                return errorCode;
            }
        }
        return MDCErrorCode.SELFSCAN_DEFAULT_ERROR;
    }

    MDCErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
