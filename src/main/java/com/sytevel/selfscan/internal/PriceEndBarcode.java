/*
 * Joins a stored price and a trailing digit: getPrice turns price 123.0 with priceEnd 4.0 into
 * 1234.0, or returns the base price if either is null.
 */
package com.sytevel.selfscan.internal;

public class PriceEndBarcode extends UnknownBarcode {
    private Double priceEnd;

    @Override
    public Double getPrice() {
        Double price = super.getPrice();

        if (price != null && priceEnd != null)
            price = price * 10.0 + priceEnd.intValue();

        return price;
    }

    public Double getPriceEnd() {
        return priceEnd;
    }

    public void setPriceEnd(Double priceEnd) {
        this.priceEnd = priceEnd;
    }
}
