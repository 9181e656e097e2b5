package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Abstract class represents a handler to handle data received from a web service within the app
 * @param <T> the type of result returned on successfull data communication
 */
public abstract class ResponseHandler<T> {

	/**
	 * Key representing session ID in the parameter list provided to handleResponse
	 */
	public static final String SESSION_ID_KEY = "SESSION_ID";

	/**
	 * Handle the data received from a web service
	 * This method converts and stores the received data as necessary
	 * The returned object represents the data extracted from the WebServiceResponse
	 * If an error occur an exception is thrown
	 * @param response response received from a web service
	 * @return the data exctracted from response
	 * @throws MDCErrorException thrown if an error occur in the communication with the web service
	 */
	public T handleResponse(ServerResponse response) throws MDCErrorException {
		// Only this overload logs the response; callers that pass params directly skip the debug
		// log.
		MDCLogger.log("Response: " + response.toString(), MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
		// Handlers that read params.get(...) get null from this empty table, so any handler
		// needing a session id must be called through the two-argument overload.
		return handleResponse(response, new Hashtable<String, String>());
	}

	
	/**
	 * Handle the data received from a web service
	 * This method converts and stores the received data as necessary
	 * The returned object represents the data extracted from the WebServiceResponse
	 * The parameter list provides additional data necessary to convert the JSON objects returned by the web service
	 * @param response response received from a web service
	 * @param params a list of parameters necessary to extract data fromg the reponse
	 * @return the data extracted from response
	 * @throws MDCErrorException thrown if an error occur in the communication with the web service
	 */
	public abstract T handleResponse(ServerResponse response, Dictionary<String, String> params) throws MDCErrorException;

}
