/*
 * Barcode holding a position number that starts at -1, and an integer param that stays null until
 * set.
 */
package com.sytevel.selfscan.internal;

public class PositionalBarcode extends Barcode {
    private Integer posNumber = -1;
    private Integer param;

    public Integer getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(Integer posNumber) {
        this.posNumber = posNumber;
    }

    public Integer getParam() {
        return param;
    }

    public void setParam(Integer param) {
        this.param = param;
    }
}
