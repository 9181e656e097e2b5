package com.sytevel.selfscan.models;

public enum MDCInformationType {
    /**
     * The numeric values are what fromValue matches on; keep them unique, since the first match
     * wins.
     */
    MDCInformationTypeCouponInformation(0),        //Coupon description
    MDCInformationTypeAdditionalInformation(1),    //Additional information
    MDCInformationTypeAllergyInformation(2),       //Allergy information
    MDCInformationTypeNutritionalInformation(3),   //Nutritional information
    MDCInformationTypeAgeRequirementMessage(4),    //Age requirement information
    MDCInformationTypePromotionMessage(5),         //Promotion messages
    MDCInformationTypeItemMessage(6),              //Specific item message
    MDCInformationTypeDetailedItemDescription(7),  //Detailed item description
    MDCInformationTypeAdvertisementImage(8),       //Advertisement image
    MDCInformationTypeAdvertisementVideo(9),       //Advertisement video
    MDCInformationTypeAdvertisementAudio(10),      //Advertisement audio
    MDCInformationTypeDuplicateMessage(11);        //Duplicate scan message


    private final int value;

    /**
     * Unknown values fall back to MDCInformationTypeCouponInformation rather than null or an
     * exception, so an unrecognised code is silently treated as a coupon.
     */
    public static MDCInformationType fromValue(final int value) {
        for (final MDCInformationType type : MDCInformationType.values()) {
            if (type.getValue() == value)
                return type;
        }
        return MDCInformationType.MDCInformationTypeCouponInformation;
    }

    MDCInformationType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
