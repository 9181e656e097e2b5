package com.sytevel.selfscan.internal;

/**
 * State of a web service response. WebServiceRequest turns every failure into an exception, so
 * the responses it builds are always SUCCEEDED.
 */
public enum ResultState {
	/**
	 * The only state, so any check for another state never matches.
	 */
	SUCCEEDED
}
