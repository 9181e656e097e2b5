package com.sytevel.selfscan.internal;

/**
 * The finish call with the cart (its RequestForSupportUnscannedItems parameter) sent as a JSON
 * POST body to the same Finish endpoint.
 */
public class FinishWithSupportRequest extends FinishRequest {
	public FinishWithSupportRequest(int posNumber, String sessionId, ShoppingCart cart) {
		super(posNumber, sessionId);
		// The body is built once, here, so cart changes made after construction are not sent.
		body = cart.toJSONObject().toString();
	}
}
