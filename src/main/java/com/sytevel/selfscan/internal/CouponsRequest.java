/*
 * Fetches the session's coupons: go sends the single sessionId parameter with no body through the
 * shared request helper and turns each element of the reply's Coupons array into a MediaItem bound
 * to that session.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.models.MDCMediaInformation;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * GET {url}/GetCoupons?sessionId=..; the reply lists the coupons as media items under "Coupons".
 */
public class CouponsRequest extends WebServiceRequest<ArrayList<MDCMediaInformation>> {
	private String sessionId;

	public CouponsRequest(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	protected String getEndpoint() {
		return "GetCoupons";
	}

	@Override
	public ArrayList<MDCMediaInformation> go(String url) throws MDCErrorException {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// A null session id is sent as an empty string.
		parameters.put("sessionId", sessionId != null ? sessionId : "");

		ServerResponse response = request(url, parameters, null);
		// A reply with Result false becomes an exception carrying the server's Text.
		if (!response.hasResult()) {
			throw new MDCErrorException(response.getText(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
		}
		ArrayList<MDCMediaInformation> coupons = new ArrayList<MDCMediaInformation>();
		// A missing array or one bad element aborts the whole list rather than skipping that
		// entry; an empty array gives an empty list.
		try {
			JSONArray couponsJSON = response.getReponse().getJSONArray("Coupons");
			for (int i = 0; i < couponsJSON.length(); i++) {
				coupons.add(new MediaItem(couponsJSON.getJSONObject(i), sessionId));
			}
		} catch (JSONException e) {
			throw new MDCErrorException("JSON error: " + e.getMessage(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
		}
		return coupons;
	}
}
