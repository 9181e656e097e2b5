/*
 * Getter-only trip summary holding the store location, trip identifier, coupon availability and
 * the trip's shopping lists.
 */
package com.sytevel.selfscan.models;

import java.util.ArrayList;

public interface MDCShoppingTripInformation {
    boolean getCouponsAvailable();

    ArrayList<MDCShoppingListInformation> getShoppingLists();

    String getStoreLocation();

    String getTripIdentifier();
}
