/*
 * Immutable holder that pairs a response payload of type T with its ResultState and a boolean
 * result flag. All three are fixed at construction and read back through getters.
 */
package com.sytevel.selfscan.internal;

public class ResponseHolder<T> {
	private T response;
	private ResultState resultState;
	private boolean result;

	public ResponseHolder(T response, ResultState resultState, boolean result) {
		this.response = response;
		this.resultState = resultState;
		this.result = result;
	}

	public T getReponse() {
		return this.response;
	}

	public ResultState getResultState() {
		return this.resultState;
	}

	public boolean hasResult() {
		return this.result;
	}
}
