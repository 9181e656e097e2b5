/*
 * PriceEndBarcode whose instances start with unique set to true.
 */
package com.sytevel.selfscan.internal;

public class UniqueItemBarcode extends PriceEndBarcode {
    public UniqueItemBarcode() {
        setUnique(true);
    }
}
