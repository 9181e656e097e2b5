/*
 * Getter-only cart totals, with every amount and count exposed as a plain int.
 */
package com.sytevel.selfscan.models;

public interface MDCTotalsInformation {
    int getDeposit();

    int getDiscount();

    int getItemCount();

    int getPoints();

    int getSubTotal();
}
