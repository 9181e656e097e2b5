package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.Dictionary;

import org.json.JSONException;

/**
 * ResponseHandler implementation used for handling the result from a query of totals in the ShoppingTrip
 * One Totals objects will be retuned in the response. this is converted into a Total object 
 * and stored togheter with the sessionId
 * This response implementation returns no real result
 *
 */
public class TotalsResponseHandler extends ResponseHandler<Boolean>{

	/**
	 * Converts the result from a web server query for totals into a Totals object for the current session
	 * @param response the result to handle from the call to the webserver
	 * @param params Parameters requiered for creating the Totals object
	 * @return The presence of result data
	 * @throws MDCErrorException if the query failed or the response could not be parsed
	 */
	@Override
	public Boolean handleResponse(ServerResponse response, Dictionary<String, String> params) throws MDCErrorException {
		if (response.getResultState() != ResultState.SUCCEEDED){
			throw new MDCErrorException("Failed to connect to service.", MDCErrorCode.SELFSCAN_CONNECTION_ERROR);
		}
		if (response.hasResult()) {
			try {
				// A missing SESSION_ID_KEY gives a null session id to the Totals object.
				Totals totals = new Totals(response.getReponse().getJSONObject("Totals"), params.get(ResponseHandler.SESSION_ID_KEY));
				// The stored totals are replaced only after parsing succeeds.
				TotalsStore.replaceTotals(totals);
			} catch (JSONException e) {
				throw new MDCErrorException("Error parsing JSON response", MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);		
			}
			return true;
		} else {			
			try {
				throw new MDCErrorException(response.getReponse().getString("Text"), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
			} catch (JSONException e) {
				throw new MDCErrorException("JSON error: " + e.getMessage(), MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);				
			}
		}
	}
}
