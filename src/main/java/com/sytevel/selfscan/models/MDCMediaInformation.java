/*
 * Getter-only media entry typed by MDCInformationType, returned in lists by items, shopping items
 * and return results.
 */
package com.sytevel.selfscan.models;

public interface MDCMediaInformation {
    String getBarcode();

    int getInfoId();

    MDCInformationType getInformationType();

    String getLanguageCode();

    String getMediaFile();

    String getText();

    String getTitle();
}
