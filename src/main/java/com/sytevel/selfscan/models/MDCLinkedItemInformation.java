/*
 * Getter-only entry that MDCItemInformation.getLinkedItems returns in a list.
 */
package com.sytevel.selfscan.models;

public interface MDCLinkedItemInformation {
    String getItemDescription();

    String getLinkedBarcode();

    int getMultiPackCount();
}
