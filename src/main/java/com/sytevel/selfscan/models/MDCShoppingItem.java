/*
 * Getter-only shopping line with its own GUID and a linked GUID; prices, deposit, discount and
 * points are plain ints with no stated unit.
 */
package com.sytevel.selfscan.models;

import java.util.ArrayList;

public interface MDCShoppingItem {
    boolean allowMultiply();

    ArrayList<MDCMediaInformation> getAdditionalInformation();

    String getBarcode();

    int getDeposit();

    int getDiscount();

    String getGUID();

    String getItemDescription();

    String getLinkedGUID();

    int getPoints();

    int getPrice();

    int getQuantity();

    int getUnitPrice();

    boolean isVisible();
}
