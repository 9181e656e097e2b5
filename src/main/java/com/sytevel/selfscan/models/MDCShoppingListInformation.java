/*
 * Getter-only identity of a shopping list, listed by MDCShoppingTripInformation.
 */
package com.sytevel.selfscan.models;

public interface MDCShoppingListInformation {
    int getListId();

    String getName();
}
