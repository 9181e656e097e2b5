package com.sytevel.selfscan.internal;

import com.sytevel.selfscan.helpers.logger.MDCLogger;
import com.sytevel.selfscan.helpers.logger.MDCLoggerLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Abstract class represents a source where to fetch JSON-formatted feeds from.
 *
 */
public abstract class FeedSource {

	/**
	 * Exactly one of url, file and stream is set by each constructor; openStream picks the source
	 * by that.
	 */
	private final URL url;
	private final File file;
	/**
	 * Not final because openStream caches the opened stream here, so repeated calls return the
	 * same stream.
	 */
	private InputStream stream;

	/**
	 * Initialize a component to read the JSON feed from a file.
	 * @param input source file
	 */
	protected FeedSource(File input) throws FeedException {
		try {
			this.url = null;
			this.file = input;
			this.stream = null;
		} catch (Exception e) {
			throw new FeedException(e.getMessage());
		}
	}

	/**
	 * Initialize a component to read the JSON feed from a Stream.
	 * @param input source stream
	 */
	protected FeedSource(InputStream input) throws FeedException {
		try {
			this.url = null;
			this.file = null;
			this.stream = input;
		} catch (Exception e) {
			throw new FeedException(e.getMessage());
		}
	}

	/**
	 * Initialize a component to read the JSON feed from a URL.
	 * @param input source URL
	 * @throws FeedException if the URL is malformed
	 */
	protected FeedSource(String input) throws FeedException {
		MDCLogger.log("Calling feed with url: " + input, MDCLoggerLevel.MDCLOGGERLEVELDEBUG);
		try {
			this.url = new URL(input);
			this.file = null;
			this.stream = null;
		} catch (MalformedURLException e) {
			throw new FeedException(e.getMessage());
		}
	}

	/**
	 * Open the stream to the source.
	 * @param postParameters POST paramters (if used)
	 * @return stream to the source
	 * @throws FeedException if the stream cannot be opened
	 */
	protected InputStream openStream(String postParameters) throws FeedException {
		// Default read timeout is 20000 ms, matching the fixed connect timeout.
		return openStream(postParameters, 20000);
	}

	protected InputStream openStream(String postParameters, int readTimeout) throws FeedException {
		// A cached or caller-supplied stream is returned as is, so postParameters and readTimeout
		// are ignored after the first open.
		if (stream != null) {
			return stream;
		}
		if (url != null) {
			// In case of URL, open URL connection.
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(readTimeout);
				// Authorization is set up before any output is written, since request headers
				// cannot change once the body is sent.
				AuthorizationHelper.setupAuthorizationIfNeeded(conn);
				conn.setRequestProperty("Accept", "application/json");
				
				
				// Setting doOutput makes HttpURLConnection send a POST; with null parameters the
				// request stays a GET.
				if (postParameters != null) {
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					try {
						// getBytes() uses the platform default charset.
						os.write(postParameters.getBytes());
					} finally {
						os.close();
					}
				}
				// Reading the input stream sends the request; HTTP error statuses surface here as
				// IOException.
				stream = conn.getInputStream();
			} catch (IOException e) {
				throw new FeedException("Could not connect to service: " + e.getMessage() + " Class: " + e.getClass().toString()) ;
			}
		} else if (file != null) {
			// In case of File, open File InputStream.
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new FeedException(e.getMessage());
			}
		}
		// Null only if no source was given, e.g. a null File.
		return stream;
	}

}
