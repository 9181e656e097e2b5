/*
 * Base item barcode, used for scans no format matched and extended by parsed item types. It
 * carries item attributes mostly as nullable wrappers, where null means unset and some getters
 * apply defaults. Alternate field names are mapped onto property names through addKeyMapping.
 * Discount permission is stored as a restriction code and exposed as a bit set of allowed discount
 * kinds.
 */
package com.sytevel.selfscan.internal;

import java.util.Date;
import java.util.HashMap;

public class UnknownBarcode extends Barcode {
    /**
     * One bit per discount kind; ALL is 1|2|4|8 = 15.
     */
    public static final int ALLOWEDDISCOUNT_NONE = 0;
    public static final int ALLOWEDDISCOUNT_POINTS = 1;
    public static final int ALLOWEDDISCOUNT_ITEM = 2;
    public static final int ALLOWEDDISCOUNT_PROMOTION = 4;
    public static final int ALLOWEDDISCOUNT_LIQUIDATION = 8;
    public static final int ALLOWEDDISCOUNT_ALL = 15;

    /**
     * Codes stored in discountRestriction, which getAllowedDiscount turns into the flags above.
     */
    public static final int DISCOUNTRISTRICTION_FORBIDNONE = 0;
    public static final int DISCOUNTRISTRICTION_FORBIDITEMANDPROMOTIONDISCOUNTS = 1;
    public static final int DISCOUNTRISTRICTION_FORBIDALLBUTLIQUIDATION = 3;

    private Boolean allowDuplication;
    private Boolean unique;
    private Boolean visible;
    private Boolean askQuantity;
    private Boolean scaledPricesRequired;
    private String scaledPriceCode;
    private Boolean canRescan;
    private Boolean countItem;
    private Boolean ignoreZeroPrice;
    private Integer defaultQuantity;
    private Date expirationDate;
    private Boolean sendToPos;
    private Integer innerQuantity;
    private Double price;
    private String uniqueGroup;
    private Double weight;
    /**
     * Being a primitive int, it starts at 0, FORBIDNONE.
     */
    private int discountRestriction;
    private Double exchangeRate;
    private Integer itemMessage;

    /**
     * Each entry maps an alternate field name to a property name, and several can share a target:
     * 'initialamount' and 'initialquantity' both name defaultquantity. 'noduplication' names
     * prohibitduplication, the inverse view of allowDuplication.
     */
    public UnknownBarcode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("initialamount", "defaultquantity");
        map.put("initialquantity", "defaultquantity");
        map.put("unitcount", "innerquantity");
        map.put("quantity", "innerquantity");
        map.put("zeropriceretreivefromdb", "ignorezeroprice");
        map.put("uniquebarcode", "unique");
        map.put("showitemonscreen", "visible");
        map.put("noduplication", "prohibitduplication");
        map.put("date", "expirationdate");
        map.put("alloweddiscount", "discountrestriction");
        map.put("messagenumber", "itemmessage");
        map.put("tag", "itemmessage");
        map.put("senditemtopos", "sendtopos");

        addKeyMapping(map);
    }

    /**
     * Fallback for unmatched scans, where the scan also serves as its own referrer. It calls the
     * superclass constructor implicitly, not the no-argument one above, so no key mapping is
     * registered.
     */
    public UnknownBarcode(String barcode) {
        setOriginalBarcode(barcode);
        setOriginalReferrer(barcode);
    }

    /**
     * Unset means duplicates are allowed; the default is returned instead of unboxing null.
     */
    public boolean getAllowDuplication() {
        return (allowDuplication != null) ? allowDuplication : true;
    }

    public void setAllowDuplication(Boolean allowDuplication) {
        this.allowDuplication = allowDuplication;
    }

    /**
     * Unset means not unique.
     */
    public boolean getUnique() {
        return (unique != null) ? unique : false;
    }

    public void setUnique(Boolean unique) {
        this.unique = unique;
    }

    /**
     * Unset means visible.
     */
    public Boolean getVisible() {
        return (visible != null) ? visible : true;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * Inverse view stored in allowDuplication. It returns null while unset rather than the
     * default, and setting null clears it.
     */
    public Boolean getProhibitDuplication() {
        return (allowDuplication != null) ? !allowDuplication : null;
    }

    public void setProhibitDuplication(Boolean prohibitDuplication) {
        if (prohibitDuplication == null)
            allowDuplication = null;
        else
            allowDuplication = !prohibitDuplication;
    }

    public Boolean getAskQuantity() {
        return askQuantity;
    }

    public void setAskQuantity(Boolean askQuantity) {
        this.askQuantity = askQuantity;
    }

    public Boolean getScaledPricesRequired() {
        return scaledPricesRequired;
    }

    public void setScaledPricesRequired(Boolean scaledPricesRequired) {
        this.scaledPricesRequired = scaledPricesRequired;
    }

    public String getScaledPriceCode() {
        return scaledPriceCode;
    }

    public void setScaledPriceCode(String scaledPriceCode) {
        this.scaledPriceCode = scaledPriceCode;
    }

    public Boolean getCanRescan() {
        return canRescan;
    }

    public void setCanRescan(Boolean canRescan) {
        this.canRescan = canRescan;
    }

    public Boolean getCountItem() {
        return countItem;
    }

    public void setCountItem(Boolean countItem) {
        this.countItem = countItem;
    }

    public Integer getDefaultQuantity() {
        return defaultQuantity;
    }

    public void setDefaultQuantity(Integer defaultQuantity) {
        this.defaultQuantity = defaultQuantity;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Boolean getSendToPos() {
        return sendToPos;
    }

    public void setSendToPos(Boolean sendToPos) {
        this.sendToPos = sendToPos;
    }

    public Integer getInnerQuantity() {
        return innerQuantity;
    }

    public void setInnerQuantity(Integer innerQuantity) {
        this.innerQuantity = innerQuantity;
    }

    public Boolean getIgnoreZeroPrice() {
        return ignoreZeroPrice;
    }

    public void setIgnoreZeroPrice(Boolean ignoreZeroPrice) {
        this.ignoreZeroPrice = ignoreZeroPrice;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getUniqueGroup() {
        return uniqueGroup;
    }

    public void setUniqueGroup(String uniqueGroup) {
        this.uniqueGroup = uniqueGroup;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public int getDiscountRestriction() {
        return discountRestriction;
    }

    public void setDiscountRestriction(int discountRestriction) {
        this.discountRestriction = discountRestriction;
    }

    /**
     * Code 3 gives LIQUIDATION only (8). Code 1 gives 15 minus ITEM|PROMOTION, which is 9, POINTS
     * plus LIQUIDATION. Code 0 and any unknown code give ALL (15).
     */
    public int getAllowedDiscount() {
        switch (discountRestriction) {
            case DISCOUNTRISTRICTION_FORBIDALLBUTLIQUIDATION:
                return ALLOWEDDISCOUNT_LIQUIDATION;

            case DISCOUNTRISTRICTION_FORBIDITEMANDPROMOTIONDISCOUNTS:
                return  ALLOWEDDISCOUNT_ALL - (ALLOWEDDISCOUNT_ITEM | ALLOWEDDISCOUNT_PROMOTION);

            default:
                return ALLOWEDDISCOUNT_ALL;
        }
    }

    public Double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(Double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public Integer getItemMessage() {
        return itemMessage;
    }

    public void setItemMessage(Integer itemMessage) {
        this.itemMessage = itemMessage;
    }
}
