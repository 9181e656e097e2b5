/*
 * Barcode type for liquidation labels that refer to another item code. It adds liquidation fields
 * and key names, and resolves its referrer through the shared FormatRegistry to adopt the referred
 * item's price and referrer. After values are applied, it folds amount, price and percentage
 * inputs into one liquidationType/liquidationValue pair.
 */
package com.sytevel.selfscan.internal;

import java.util.HashMap;

public class LiquidationBarcode extends UnknownBarcode {
    public static final int LIQUIDATIONTYPE_NONE = 0;
    public static final int LIQUIDATIONTYPE_PERCENTAGE = 1;
    public static final int LIQUIDATIONTYPE_SALEPRICE = 2;
    public static final int LIQUIDATIONTYPE_UNITPRICE = 3;

    private String embeddedBarcode;
    private int liquidationType;
    private Double liquidationValue;
    private Double liquidationPercentage;
    private Double liquidationPrice;
    private Double amount;

    /**
     * The implicit super() registers UnknownBarcode's mappings first; these add liquidation names
     * such as 'value' onto 'liquidationvalue'.
     */
    public LiquidationBarcode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("value", "liquidationvalue");
        map.put("refbarcode", "embeddedbarcode");
        map.put("type", "liquidationtype");
        map.put("percentage", "liquidationpercentage");

        addKeyMapping(map);
    }

    /**
     * A referred PriceEndBarcode, including UniqueItemBarcode, lends its combined price, and the
     * stored referrer is the one that barcode holds. FormatRegistry.parse falls back to an
     * UnknownBarcode instead of null.
     */
    @Override
    public void setOriginalReferrer(String referrer) {
        Barcode referredBarcode = FormatRegistry.sharedInstance().parse(referrer);
        if (referredBarcode != null) {
            if (referredBarcode instanceof PriceEndBarcode) {
                setPrice(((PriceEndBarcode) referredBarcode).getPrice());
            }
            super.setOriginalReferrer(referredBarcode.getOriginalReferrer());
        } else {
            super.setOriginalReferrer(referrer);
        }
    }

    /**
     * Runs after super.setValues and clears each source once folded. With amount set, type NONE
     * makes amount a sale price, while any other type number becomes the value: type 30 gives
     * PERCENTAGE 30.0 and amount is discarded. liquidationPrice then overrides, and
     * liquidationPercentage, checked last, wins over both.
     */
    @Override
    public void setValues(HashMap<String, Double> values) {
        super.setValues(values);

        if (getAmount() != null) {
            if (getLiquidationType() == LIQUIDATIONTYPE_NONE) {
                setLiquidationValue(getAmount());
                setLiquidationType(LIQUIDATIONTYPE_SALEPRICE);
            } else {
                setLiquidationValue((double)getLiquidationType());
                setLiquidationType(LIQUIDATIONTYPE_PERCENTAGE);
            }
            setAmount(null);
        }

        if (getLiquidationPrice() != null) {
            setLiquidationType(LIQUIDATIONTYPE_SALEPRICE);
            setLiquidationValue(getLiquidationPrice());
            setLiquidationPrice(null);
        }

        if (getLiquidationPercentage() != null) {
            setLiquidationType(LIQUIDATIONTYPE_PERCENTAGE);
            setLiquidationValue(getLiquidationPercentage());
            setLiquidationPercentage(null);
        }
    }

    public String getEmbeddedBarcode() {
        return embeddedBarcode;
    }

    public void setEmbeddedBarcode(String embeddedBarcode) {
        this.embeddedBarcode = embeddedBarcode;
    }

    public int getLiquidationType() {
        return liquidationType;
    }

    public void setLiquidationType(int liquidationType) {
        this.liquidationType = liquidationType;
    }

    public Double getLiquidationValue() {
        return liquidationValue;
    }

    public void setLiquidationValue(Double liquidationValue) {
        this.liquidationValue = liquidationValue;
    }

    public Double getLiquidationPercentage() {
        return liquidationPercentage;
    }

    public void setLiquidationPercentage(Double liquidationPercentage) {
        this.liquidationPercentage = liquidationPercentage;
    }

    public Double getLiquidationPrice() {
        return liquidationPrice;
    }

    public void setLiquidationPrice(Double liquidationPrice) {
        this.liquidationPrice = liquidationPrice;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
