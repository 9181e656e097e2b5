package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.helpers.logger.RemoteLogger;

import java.util.Dictionary;

import org.json.JSONException;

/**
 * Turns a successful login into a ShoppingTripManager and registers the new session with the
 * logger and the session and item-message stores before returning.
 */
public class LoginResponseHandler extends ResponseHandler<ShoppingTripManager> {

	/**
	 * Key to specify webservice url
	 */
	public static final String SERVICE_URL_KEY = "SERVICE_URL";

	/**
	 * Key to specify language to use
	 */
	public static final String LANGUAGE_KEY = "LANGUAGE";


	/**
	 * Converts the result from a Login web service call to a MDC Shopping Manager object
	 * The result of server request is converted to objects and stored togheter with the object
	 * @param response the result to handle
	 * @param params Parameters requiered for creating the ShoppingTrip
	 * @return the created ShoppingTripManager object
	 * @throws MDCErrorException if the login failed
	 */
	@Override
	public ShoppingTripManager handleResponse(ServerResponse response, Dictionary<String, String> params) throws MDCErrorException {
		if (response.getResultState() != ResultState.SUCCEEDED){
			throw new MDCErrorException("Failed to connect to service.", MDCErrorCode.SELFSCAN_CONNECTION_ERROR);
		}
		if (response.hasResult()) {
			ShoppingTrip shoppingTrip = null;
			try {
				// A null SERVICE_URL or LANGUAGE is passed through as is when the key is absent
				// from params.
				shoppingTrip = new ShoppingTrip(response.getReponse(), params.get(SERVICE_URL_KEY), params.get(LANGUAGE_KEY), true, false);
			} catch (JSONException e) {
				throw new MDCErrorException("Error creating SessionInformation", MDCErrorCode.SELFSCAN_DEFAULT_ERROR);
			}

			// The trip is registered globally before the manager exists, so later lookups by
			// session id work as soon as this method returns.
			RemoteLogger.sharedInstance().setSession(shoppingTrip);
			SessionStore.setSession(shoppingTrip);
			// Item messages are keyed by the session id taken from the parsed trip, not by a
			// caller parameter.
			ItemMessageStore.setItemMessages(shoppingTrip.getSessionId(), response.getItemMessages());
			
			return new ShoppingTripManager(new OfflineItemLookup(null), shoppingTrip, null);
		} else {
			
			// Unlike the other handlers, the message comes from getText() rather than the "Text"
			// JSON field, so no JSONException can arise here.
			String text = response.getText();
			ErrorCode errorCode = response.getErrorCode();
			// Login-specific error codes map to their own MDC codes; every other code falls back
			// to the generic web service error.
			switch (errorCode) {
				case LoyaltyCardNotRegistered:
					throw new MDCErrorException(text, MDCErrorCode.SELFSCAN_CUSTOMERCARD_NOT_REGISTERED_ERROR);
				case LoyaltyCardBlocked:
					throw new MDCErrorException(text, MDCErrorCode.SELFSCAN_CUSTOMERCARD_BLOCKED_ERROR);
				case OfflineDatabaseNotFound:
					throw new MDCErrorException(text, MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR);
				default:
					throw new MDCErrorException(text, MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR);
			}
		}
	}

}
