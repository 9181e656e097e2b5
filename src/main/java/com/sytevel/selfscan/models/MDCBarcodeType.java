package com.sytevel.selfscan.models;

/*
 Enumeration to define the different barcode types.
 */
public enum MDCBarcodeType {
    /**
     * Order is the ordinal order; code that relies on ordinal() or persisted ordinals breaks if
     * entries are reordered or inserted.
     */
    MDCBarcodeTypeDefault,       //Regular barcode
    MDCBarcodeTypePrice,         //Price barcode
    MDCBarcodeTypeLiquidation,   //Liquidation barcode
    MDCBarcodeTypeEndOfTicket,   //End of ticket barcode
    MDCBarcodeTypePriceUnique,   //Unique price barcode
    MDCBarcodeTypeQuantity,      //Quantity barcode
    MDCBarcodeTypeVirtualItem    //Virtual item
}
