/*
 * Turns a version-check server response into true when it carries a result. Otherwise it throws an
 * MDCErrorException whose code tells an outdated app apart from other service errors.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.Dictionary;

import org.json.JSONException;

public class AppVersionResponseHandler extends ResponseHandler<Boolean> {
	
	@Override
	public Boolean handleResponse(ServerResponse response, Dictionary<String, String> params) throws MDCErrorException {
		
		if (response.getResultState() != ResultState.SUCCEEDED){
			throw new MDCErrorException("Failed to connect to service.", MDCErrorCode.SELFSCAN_CONNECTION_ERROR);
		}
		if (response.hasResult()) {
			return true;
		} else {
			try {
				String text = response.getReponse().getString("Text");
				// Either the error code or the message prefix marks the outdated case, so text
				// alone can still map to it.
				if (response.getErrorCode() == ErrorCode.AppVersionOutOfDate || text.startsWith("Current Appversion is out of date")){
					throw new MDCErrorException(text, MDCErrorCode.SELFSCAN_APP_VERSION_OUT_OF_DATE_ERROR);					
				} else {
					throw new MDCErrorException(text, MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
				}
			} catch (JSONException e) {
				// Reached only when the response lacks a string "Text".
				throw new MDCErrorException("JSON error: " + e.getMessage(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);				
			}
		}
	}

}
