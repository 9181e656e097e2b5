package com.sytevel.selfscan.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component that is able to read a JSON-formatted feed using FeedSource.
 */

public class JsonFeedReader extends FeedSource {

	/**
	 * Initialize a component to read the feed from a file.
	 * @param input source file
	 */
	public JsonFeedReader(File input) throws FeedException {
		super(input);
	}

	/**
	 * Initialize a component to read the feed from a stream.
	 * @param input source stream
	 */
	public JsonFeedReader(InputStream input) throws FeedException {
		super(input);
	}

	/**
	 * Initialize a component to read the feed from a URL.
	 * @param input source URL
	 * @throws FeedException if the URL is malformed
	 */
	public JsonFeedReader(String input) throws FeedException {
		super(input);
	}

	private String readText(String postParameters) throws FeedException {
		// -1 selects the default-timeout openStream path.
		return readText(postParameters, -1);
	}
	
	private String readText(String postParameters, int readTimeout) throws FeedException {
		InputStreamReader isr = null;
		try {
			// Only a positive timeout is passed on; zero or less uses the 20000 ms default.
			isr = (readTimeout > 0) ? new InputStreamReader(this.openStream(postParameters, readTimeout)) : new InputStreamReader(this.openStream(postParameters)); // This is the text we are loading
			String data = ""; // We put our text into this string
			char[] readBuffer = new char[2000]; // We "grab" the file in bursts of
												// 2K
			int charsRead;// Number of chars read; zero or less ends the loop
			// read returns -1 at end of stream, which ends the loop.
			while ((charsRead = isr.read(readBuffer)) > 0) {
				data += String.copyValueOf(readBuffer, 0, charsRead);
				readBuffer = new char[2000];
			}
			// Safe to reopen here because openStream returns the cached stream, so this closes the
			// one just read.
			this.openStream(postParameters).close(); // Close the underlying stream
			return data;
		} catch (Exception e) {
			// A stream opened before the failure is closed, so its connection is released.
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ignored) {
				}
			}
			// Every failure, including connection errors already thrown as FeedException, is
			// rewrapped with this prefix.
			throw new FeedException("Error w/file: " + e.getMessage());
		} 
	}

	public JSONArray parseFeedToJSONArray() throws FeedException {
		return parseFeedToJSONArray(null);
	}

	public JSONArray parseFeedToJSONArray(String postParameters) throws FeedException {
		try {
			// Each parse call reads the source; since the stream is cached and closed afterwards,
			// a second parse on the same reader fails.
			return new JSONArray(readText(postParameters));
		} catch (JSONException e) {
			throw new FeedException("Error converting JSON: " + e.getMessage());
		}
	}

	public JSONObject parseFeedToJSONObject() throws FeedException {
		return parseFeedToJSONObject(null);
	}

	public JSONObject parseFeedToJSONObject(int readTimeout) throws FeedException {
		return parseFeedToJSONObject(null, readTimeout);
	}

	public JSONObject parseFeedToJSONObject(String postParameters) throws FeedException {
		try {
			return new JSONObject(readText(postParameters));
		} catch (JSONException e) {
			throw new FeedException("Error converting JSON: " + e.getMessage());
		}
	}
	
	public JSONObject parseFeedToJSONObject(String postParameters, int readTimeout) throws FeedException {
		try {
			return new JSONObject(readText(postParameters, readTimeout));
		} catch (JSONException e) {
			throw new FeedException("Error converting JSON: " + e.getMessage());
		}
	}
}
