/*
 * Base for calls to a JSON web service: a subclass names its endpoint and implements go to run a
 * request and turn the reply into T. requestWithTimeout builds the URL from the base, the endpoint
 * and encoded query values. It then posts the body through JsonFeedReader, logs the reply, and
 * wraps it in a ServerResponse along with its Result flag. Any failure along the way, including a
 * reply without Result, surfaces as a single MDCErrorException carrying a connection error code.
 */
package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;
import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Enumeration;

import org.json.JSONObject;

public abstract class WebServiceRequest<T> {
	protected String baseUrl;

	public WebServiceRequest() {
	}

	public WebServiceRequest(String serviceUrl) {
		this.baseUrl = serviceUrl;
	}

	protected ServerResponse request(String url, Dictionary<String, String> urlParameters, String postParameters)
			throws MDCErrorException {
		// -1 keeps the feed's default read timeout.
		return requestWithTimeout(url, urlParameters, postParameters, -1);
	}

	protected ServerResponse requestWithTimeout(String url, Dictionary<String, String> urlParameters, String postParameters,
			int readTimeout) throws MDCErrorException {
		try {
			JSONObject jsonResponse;
			JsonFeedReader feed = new JsonFeedReader(buildUrl(url, urlParameters));
			// Only a positive timeout is passed on; 0 and below use the default one.
			if (readTimeout > 0)
				jsonResponse = feed.parseFeedToJSONObject(postParameters, readTimeout);
			else {
				jsonResponse = feed.parseFeedToJSONObject(postParameters);
			}
			MDCLogger.log("Response: " + jsonResponse.toString(), MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
			// A reply without a boolean Result throws here and is reported as a connection error
			// by the catch below.
			boolean result = jsonResponse.getBoolean("Result");
			// The state is SUCCEEDED whenever a reply was parsed; whether the server accepted the
			// call is carried separately in result.
			return new ServerResponse(jsonResponse, ResultState.SUCCEEDED, result);
		} catch (Exception e) {
			throw new MDCErrorException("No Connection to server", MDCErrorCode.SELFSCAN_CONNECTION_ERROR);
		}
	}

	protected abstract String getEndpoint();

	/**
	 * Appends the endpoint, then each parameter with ? before the first and & before the rest,
	 * URL-encoding values as UTF-8 but not keys. For example, base B, endpoint E and a="x y",
	 * b="1" give B/E?a=x+y&b=1, in the dictionary's enumeration order. An empty dictionary gives
	 * just B/E.
	 */
	private String buildUrl(String base, Dictionary<String, String> urlParameters) {
		base = base + "/" + getEndpoint();
		Enumeration<String> keys = urlParameters.keys();
		String delim = "?";
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String encoded = "";
			try {
				encoded = URLEncoder.encode(urlParameters.get(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			base = base + delim + key + "=" + encoded;
			delim = "&";
		}
		return base;
	}

	/**
	 * Each subclass runs its request against the given service URL and converts the ServerResponse
	 * into its own result type T.
	 */
	public abstract T go(String url) throws MDCErrorException;
}
