package com.sytevel.selfscan.models;

import java.util.ArrayList;

//Interface representing information about an item.
public interface MDCItemInformation {
    //Specifies whether additional items are allowed for this item.
    boolean allowMultiply();

    //Media information for this item
    ArrayList<MDCMediaInformation> getAdditionalInformation();

    /**
     * Barcode kind is given separately by getBarcodeType.
     */
    String getBarcode();

    //The type of barcode: MDCBarcodeTypeDefault, MDCBarcodeTypePrice, MDCBarcodeTypeLiquidation, MDCBarcodeTypeEndOfTicket, MDCBarcodeTypePriceUnique, MDCBarcodeTypeQuantity or MDCBarcodeTypeVirtualItem.
    MDCBarcodeType getBarcodeType();

    //The description of the item.
    String getItemDescription();

    //Items linked to this item
    ArrayList<MDCLinkedItemInformation> getLinkedItems();

    //Maximum number of items that can be purchased as part of this item
    int getMaxMultiPackCount();

    /**
     * Whether the item may be added; separate from isVisible.
     */
    boolean isAllowed();

    //Indicates whether the item is visible to the customer
    boolean isVisible();
}
