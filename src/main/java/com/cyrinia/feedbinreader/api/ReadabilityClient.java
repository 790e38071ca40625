/*
 * Fetches a readable version of an article from the Readability parser API. It sends a GET that
 * holds the token and the URL-encoded entry URL. On a 200 with a "content" field, it passes that
 * field to the listener. Other statuses go to onReadabilityError, and I/O or JSON errors propagate
 * to the caller.
 */
package com.cyrinia.feedbinreader.api;

import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class ReadabilityClient extends ApiHttpClient {

	private static final String TAG = "ReadabilityClient";
	
	private static final String TOKEN = "YOUR_READABILITY_TOKEN";
	private static final String URL = System.getProperty("readability.url", "https://readability.com/api/content/v1/parser?token=");
	private static final String PARAMS = "&max_pages=1&url=";

	public static void parse(long entryId, String entryUrl, ResponseListener listener) throws Exception {
		
		final long startTime = System.currentTimeMillis();
		
		// A null entryUrl is not encoded. String concatenation then turns it into the text "null"
		// in the query.
		final String encodedEntryUrl = entryUrl != null ? URLEncoder.encode(entryUrl, "UTF-8") : entryUrl;
		final URL url = new URL(URL + TOKEN + PARAMS + encodedEntryUrl);
		
		// The request URL holds the token, so only the entry URL is logged
		Log.d(TAG, "parse() url = " + entryUrl);
		
		HttpURLConnection urlConnection = null;
		
		try {
			urlConnection = getHttpURLConnection(url, HttpGet.METHOD_NAME);
			urlConnection.connect();
			final int statusCode = urlConnection.getResponseCode();
			Log.d(TAG, "parse() statusCode = " + statusCode);
			switch (statusCode) {
				case 200: {
					String response = getResponseAsString(urlConnection);
					// An empty body, or JSON without a "content" key, produces no listener
					// callback at all.
					if (!TextUtils.isEmpty(response)) {
						JSONObject jsonObject = new JSONObject(response.trim());
						if (jsonObject.has("content")) {
							listener.onReadabilityResponseOk(entryId, jsonObject.optString("content"));
						}
					}
					break;
				}
				default: {
					// Any status other than 200, including a 304 or a redirect, is reported to the
					// listener rather than thrown.
					listener.onReadabilityError(entryId, statusCode);
				}
			}
		} finally {
			if (urlConnection != null) {
	    		urlConnection.disconnect();
	    	}
			Log.d(TAG, "doGetRequest() url = " + entryUrl + " END duration = " + (System.currentTimeMillis() - startTime) + " ms");
		}
	}
	
	public interface ResponseListener {
		public void onReadabilityResponseOk(long entryId, String content);
		public void onReadabilityError(long entryId, int statusCode);
	}
	
}
