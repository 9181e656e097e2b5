package com.sytevel.selfscan.internal;

/**
 * Result of a ShoppingTripManager operation. It is a ReturnInfo, because MDCSelfscan casts the
 * finish result to ReturnInfo.
 */
public class ShoppingTripResult extends ReturnInfo {
	public ShoppingTripResult() {
		super();
	}
}
