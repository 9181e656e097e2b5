/*
 * Feeds each response handler a refused reply carrying one service error code and checks the
 * MDCErrorCode in the MDCErrorException it throws. Codes a handler does not map, such as 0 for the
 * app-version handler, 99 for login and 2 for ticket items, come out as
 * SELFSCAN_WEB_SERVICE_ERROR.
 */
package com.sytevel.selfscan.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sytevel.selfscan.helpers.error.MDCErrorCode;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each refusal the service sends becomes the MDCErrorCode its handler maps it to. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerErrorCodeTest
{
	@Test
	public void handlersMapTheServiceErrorCodes() throws Exception
	{
		// Each row holds a handler, the service ErrorCode and the expected MDCErrorCode.
		Object[][] cases = {
			{ new AppVersionResponseHandler(), 1, MDCErrorCode.SELFSCAN_APP_VERSION_OUT_OF_DATE_ERROR },
			{ new AppVersionResponseHandler(), 0, MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR },
			{ new LoginResponseHandler(), 2, MDCErrorCode.SELFSCAN_CUSTOMERCARD_NOT_REGISTERED_ERROR },
			{ new LoginResponseHandler(), 3, MDCErrorCode.SELFSCAN_CUSTOMERCARD_BLOCKED_ERROR },
			{ new LoginResponseHandler(), 4, MDCErrorCode.SELFSCAN_OFFLINE_DB_ERROR },
			{ new LoginResponseHandler(), 99, MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR },
			{ new TicketItemsResponseHandler(), 5, MDCErrorCode.SELFSCAN_UNIQUE_ITEM_ALREADY_ADDED_ERROR },
			{ new TicketItemsResponseHandler(), 2, MDCErrorCode.SELFSCAN_WEB_SERVICE_ERROR },
		};
		for (Object[] c : cases) {
			// The success flag handed to ServerResponse is read from this same JSON, so it is
			// false in every case.
			JSONObject json = new JSONObject("{\"Result\":false,\"ErrorCode\":" + c[1] + ",\"Text\":\"Refused\"}");
			try {
				((ResponseHandler<?>) c[0]).handleResponse(new ServerResponse(json, ResultState.SUCCEEDED, json.getBoolean("Result")), new Hashtable<String, String>());
				// Reaching this line means the handler accepted a refusal.
				fail(c[0].getClass().getSimpleName() + " accepted code " + c[1]);
			} catch (MDCErrorException e) {
				assertEquals(c[0].getClass().getSimpleName() + " code " + c[1], c[2], e.getErrorCode());
			}
		}
	}
}
