/*
 * Wraps the Feedbin v2 REST API: it reads subscriptions, taggings and entry lists with conditional
 * GETs, and it adds or removes unread and starred entry ids with JSON POSTs. Each public getter
 * reads the Etag and Last-Modified values cached in the default SharedPreferences. Unless the call
 * is forced, it turns them into If-None-Match and If-Modified-Since headers and passes the request
 * to one of two GET paths. Both paths authenticate, follow "next" pagination links by recursion,
 * and report each page or a 304 to a ResponseListener. Nothing in this class writes those
 * preference keys; it only hands the response validators to the listener.
 */
package com.cyrinia.feedbinreader.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import com.cyrinia.feedbinreader.tools.UtilsEncryption;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbinClient extends ApiHttpClient {

	private static final String TAG = "FeedbinClient";
	
	private static final String HEADER_ETAG = "Etag";
	private static final String HEADER_LAST_MODIFIED = "Last-Modified";
	private static final String HEADER_IF_NONE_MATCH = "If-None-Match";
	private static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
	private static final String HEADER_LINKS = "Links";
	private static final String PAGINATION_PATTERN = "<([[a-z][A-Z][0-9][:/\\.?=&%-]]+)>; rel=\"next\", <.+>; rel=\"last\"";
	private static final String USER_AGENT = "Android";
	
	/**
	 * The system property feedbin.base_url can override this. The value must end with "/" because
	 * endpoint names are appended directly.
	 */
	private static final String BASE_URL = System.getProperty("feedbin.base_url", "https://api.feedbin.com/v2/");
	private static final String ENDPOINT_SUBSCRIPTIONS = "subscriptions.json";
	private static final String ENDPOINT_TAGGINGS = "taggings.json";
	private static final String ENDPOINT_ENTRIES = "entries.json";
	private static final String ENDPOINT_UNREAD_ENTRIES = "unread_entries.json";
	private static final String ENDPOINT_STARRED_ENTRIES = "starred_entries.json";
	
	private final SharedPreferences mSharedPreferences;
	private final String mEmail;
	private final String mPassword;
	/**
	 * Passed to getResponseAsString for every POST response, so all POSTs on one instance share
	 * this builder.
	 */
	private final StringBuilder mStringBuilder;
	
	public FeedbinClient(Context context, String email, String password) {
		this(context, email, password, true);
	}
	
	/**
	 * With decrypt true, the given password is decrypted once here by UtilsEncryption. With false,
	 * it is used exactly as passed.
	 */
	public FeedbinClient(Context context, String email, String password, boolean decrypt) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mStringBuilder = new StringBuilder();
		mEmail = email;
		if (decrypt) {
			mPassword = UtilsEncryption.decrypt(password);	
		} else {
			mPassword = password;
		}
	}
	
	public void getSubscriptions(boolean forced, ResponseListener listener) throws Exception {
		BasicHeader[] headers = null;
		if (!forced) {
			String etag = mSharedPreferences.getString("etag_subscriptions", null);
			String lastModified = mSharedPreferences.getString("last_modified_subscriptions", null);
			// Both conditional headers are built if either value is cached, so one of them may
			// carry a null value.
			if ((etag != null) || (lastModified != null)) {
				headers = new BasicHeader[] {
					new BasicHeader(HEADER_IF_NONE_MATCH, etag), 
					new BasicHeader(HEADER_IF_MODIFIED_SINCE, lastModified), 
				};
			}	
		}
		// headers stays null when the call is forced or nothing is cached, which makes the GET
		// unconditional.
		doGetRequest(getUrl(ENDPOINT_SUBSCRIPTIONS), headers, listener);
	}
	
	public void getTaggings(boolean forced, ResponseListener listener) throws Exception {
		BasicHeader[] headers = null;
		if (!forced) {
			String etag = mSharedPreferences.getString("etag_taggings", null);
			String lastModified = mSharedPreferences.getString("last_modified_taggings", null);
			if ((etag != null) || (lastModified != null)) {
				headers = new BasicHeader[] {
					new BasicHeader(HEADER_IF_NONE_MATCH, etag), 
					new BasicHeader(HEADER_IF_MODIFIED_SINCE, lastModified), 
				};
			}	
		}
		doGetRequest(getUrl(ENDPOINT_TAGGINGS), headers, listener);
	}
	
	public void getEntries(boolean forced, String since, ResponseListener listener) throws Exception {
		BasicHeader[] headers = null;
		if (!forced) {
			String etag = mSharedPreferences.getString("etag_entries", null);
			// Note : Use since param instead of If-Modified-Since
			if (etag != null) {
				headers = new BasicHeader[] {
					new BasicHeader(HEADER_IF_NONE_MATCH, etag),
				};
			}
		}
		// getUrl adds "?since=" only when since is non-empty. The cached Etag is still sent when
		// it exists.
		doGetRequest(getUrl(ENDPOINT_ENTRIES, since), headers, listener);
	}
	
	public void getEntriesByIds(String entryIds, ResponseListener listener) throws Exception {
		// entryIds is appended as given, with no URL encoding, and no conditional headers are
		// sent.
		final String url = BASE_URL + ENDPOINT_ENTRIES + "?ids=" + entryIds;
		doGetRequest(url, null, listener);
	}
	
	public void getUnreadEntries(boolean forced, ResponseListener listener) throws Exception {
		BasicHeader[] headers = null;
		if (!forced) {
			String etag = mSharedPreferences.getString("etag_unread_entries", null);
			if (etag != null) {
				headers = new BasicHeader[] { 
					new BasicHeader(HEADER_IF_NONE_MATCH, etag)
				};
			}
		}
		doGetRequest(getUrl(ENDPOINT_UNREAD_ENTRIES), headers, listener);
	}
	
	public void getStarredEntries(boolean forced, ResponseListener listener) throws Exception {
		BasicHeader[] headers = null;
		if (!forced) {
			String etag = mSharedPreferences.getString("etag_starred_entries", null);
			if (etag != null) {
				headers = new BasicHeader[] { 
					new BasicHeader(HEADER_IF_NONE_MATCH, etag)
				};
			}
		}
		// Starred entries go through the Apache AndroidHttpClient path rather than
		// HttpURLConnection. The listener contract is the same.
		doHttpClientGetRequest(getUrl(ENDPOINT_STARRED_ENTRIES), headers, listener);
	}
	
	public void postUnreadEntries(JSONArray entriesIds) throws Exception {
		JSONObject jsonObject = new JSONObject();	
		// The body is {"unread_entries": [ids...]}. The same shape, under a different key, is used
		// by the three methods below.
		jsonObject.put("unread_entries", entriesIds);
		doPostRequest(getUrl(ENDPOINT_UNREAD_ENTRIES), jsonObject);
	}
	
	public void deleteUnreadEntries(JSONArray entriesIds) throws Exception {
		JSONObject jsonObject = new JSONObject();	
		jsonObject.put("unread_entries", entriesIds);
		doDeleteRequest(getUrl(ENDPOINT_UNREAD_ENTRIES), jsonObject);
	}
	
	public void postStarredEntries(JSONArray entriesIds) throws Exception {
		JSONObject jsonObject = new JSONObject();	
		jsonObject.put("starred_entries", entriesIds);
		doPostRequest(getUrl(ENDPOINT_STARRED_ENTRIES), jsonObject);
	}
	
	public void deleteStarredEntries(JSONArray entriesIds) throws Exception {
		JSONObject jsonObject = new JSONObject();	
		jsonObject.put("starred_entries", entriesIds);
		doDeleteRequest(getUrl(ENDPOINT_STARRED_ENTRIES), jsonObject);
	}
	
	private static String getUrl(String endPoint) {
		return FeedbinClient.getUrl(endPoint, null);
	}
	
	/**
	 * Example: getUrl("entries.json", "abc") gives BASE_URL + "entries.json?since=abc". since is
	 * not URL-encoded, and a null or empty value adds no query.
	 */
	private static String getUrl(String endPoint, String since) {
		String url = BASE_URL + endPoint;
		if (!TextUtils.isEmpty(since)) {
			url += "?since=" + since;
		}
		return url;
	}
	
	private void doGetRequest(String url, BasicHeader[] headers, ResponseListener listener) throws Exception {
		URL urlObject = new URL(url);
		doGetRequest(urlObject, headers, listener);
	}
	
	/**
	 * Sends an authenticated GET, reads the pagination and validator headers, and then acts on the
	 * status. A 200 is streamed to the listener before the next page is fetched, a 304 is
	 * reported, and any other status throws.
	 */
	private void doGetRequest(URL url, BasicHeader[] headers, ResponseListener listener) throws Exception {
		
		final long startTime = System.currentTimeMillis();
		
		Log.d(TAG, "doGetRequest() url = " + url);
		
		HttpURLConnection urlConnection = null;
		
		try {
			urlConnection = getHttpURLConnection(url, HttpGet.METHOD_NAME);
			setConnectionAuthorizationHeader(urlConnection, mEmail, mPassword);
			
			if (headers != null) {
				for (final Header header : headers) {
					Log.d(TAG, "doGetRequest() add header : name = " + header.getName() + " value = " + header.getValue());
					// setRequestProperty replaces any earlier value with the same name. Each
					// header name is set once here.
					urlConnection.setRequestProperty(header.getName(), header.getValue());	
				}
			}
			
			urlConnection.connect();
			
			// The Links header carries the URL of the next page, if any
			boolean hasNext = false;
			String next = null;
			final String linksHeader = urlConnection.getHeaderField(HEADER_LINKS);
			if (!TextUtils.isEmpty(linksHeader)) {
				Log.d(TAG, "doGetRequest() get header : name = " + HEADER_LINKS + " value = " + linksHeader);
				final Pattern pattern = Pattern.compile(PAGINATION_PATTERN);
			    final Matcher matcher = pattern.matcher(linksHeader);
			    // If the header held several matches, the loop would keep the last one.
			    while (matcher.find()) {
			        next = matcher.group(1);
			        Log.d(TAG, "doGetRequest() next = " + next);
			        hasNext = true;
			    }
			}
			
			final String etagHeader  = urlConnection.getHeaderField(HEADER_ETAG);
			final String modifiedHeader  = urlConnection.getHeaderField(HEADER_LAST_MODIFIED);
			Log.d(TAG, "doGetRequest() get header : name = " + HEADER_ETAG + " value = " + etagHeader);
			Log.d(TAG, "doGetRequest() get header : name = " + HEADER_LAST_MODIFIED + " value = " + modifiedHeader);
			
			final int statusCode = urlConnection.getResponseCode();
			Log.d(TAG, "doGetRequest() HTTP response code = " + statusCode);
			switch (statusCode) {
				case 200: {
					JsonReader jsonReader = new JsonReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
					try {
						// The fourth argument is true only when no next link was found, which
						// means it is true on the final page.
						listener.onResponseOk(jsonReader, etagHeader, modifiedHeader, !hasNext);
					} finally {
						// The reader is closed when onResponseOk returns, so the listener must
						// consume the page inside that call.
						jsonReader.close();	
					}
					if (hasNext) {
						// Each further page opens a new connection and sends the same conditional
						// headers. This connection is disconnected only after all later pages
						// return, so the recursion depth equals the page count.
						doGetRequest(next, headers, listener);
					}
					break;
				}
				case 304: {
					// The validators passed here are the ones the 304 response carried, and either
					// may be null.
					listener.onResponseNotModified(etagHeader, modifiedHeader);
					break;
				}
				default: {
					// Every other status, such as 401 or 500, becomes a generic Exception that
					// carries the code in its message.
					throw new Exception("statusCode = " + statusCode);
				}
			}
		} finally {
			if (urlConnection != null) {
	    		urlConnection.disconnect();
	    	}
			Log.d(TAG, "doGetRequest() url = " + url + " END duration = " + (System.currentTimeMillis() - startTime) + " ms");
		}
	}
	
	private JSONArray doPostRequest(String url, JSONObject body) throws Exception {
		final URL urlObject = new URL(url);
		return doPostRequest(urlObject, body);
	}
	
	/**
	 * On 200, the body is read as text and parsed as a JSONArray, which is returned. The callers
	 * in this class ignore it.
	 */
	private JSONArray doPostRequest(URL url, JSONObject body) throws Exception {
		
		Log.d(TAG, "doPostRequest() url = " + url);
		
		HttpURLConnection urlConnection = null;
		
		try {
			urlConnection = getHttpURLConnection(url, HttpPost.METHOD_NAME);
			setConnectionAuthorizationHeader(urlConnection, mEmail, mPassword);
			urlConnection.setRequestProperty("User-Agent", USER_AGENT);
			urlConnection.setRequestProperty("Host", "api.feedbin.me");
			// The JSON body is written before connect(). The status is read only after the body
			// has been sent.
			writeConnectionOutputStream(urlConnection, body.toString());
			urlConnection.connect();
			
			JSONArray jsonArray = null;
			
			final int statusCode = urlConnection.getResponseCode();
			Log.d(TAG, "doPostRequest() HTTP response code = " + statusCode);
			switch (statusCode) {
				case 200: {
					String response = getResponseAsString(urlConnection, mStringBuilder);
					jsonArray = new JSONArray(response);
					Log.d(TAG, "doPostRequest() " + jsonArray.toString());
					break;
				}
				default: {
					throw new Exception("statusCode = " + statusCode);
				}
			}
			
			return jsonArray;
			
		} finally  {
			if (urlConnection != null) {
	    		urlConnection.disconnect();
	    	}
		}
	}
	
	// Deletion is a POST to the "/delete.json" variant of the endpoint
	private void doDeleteRequest(String url, JSONObject body) throws Exception {
		// Example: BASE_URL + "starred_entries.json" becomes BASE_URL +
		// "starred_entries/delete.json". replace changes every ".json" in the URL, and the default
		// base URL contains none.
		final String editedUrl = url.replace(".json", "/delete.json");
		final URL urlObject = new URL(editedUrl);
		doDeleteRequest(urlObject, body);
	}
	
	private void doDeleteRequest(URL url, JSONObject body) throws Exception {
		
		Log.d(TAG, "doDeleteRequest() url = " + url);
		
		HttpURLConnection urlConnection = null;
		
		try {
			urlConnection = getHttpURLConnection(url, HttpPost.METHOD_NAME);
			setConnectionAuthorizationHeader(urlConnection, mEmail, mPassword);
			urlConnection.setRequestProperty("User-Agent", USER_AGENT);
			urlConnection.setRequestProperty("Host", "api.feedbin.me");
			writeConnectionOutputStream(urlConnection, body.toString());
			urlConnection.connect();
			
			final int statusCode = urlConnection.getResponseCode();
			Log.d(TAG, "doDeleteRequest() HTTP response code = " + statusCode);
			switch (statusCode) {
				// Only a 200 is accepted, and its body is never read.
				case 200: {
					break;
				}
				default: {
					throw new Exception("statusCode = " + statusCode);
				}
			}
		} finally {
			if (urlConnection != null) {
	    		urlConnection.disconnect();
	    	}
		}
	}
	
	/**
	 * Sends an unconditional authenticated GET on subscriptions and returns the raw status code.
	 * It reads no body and does not throw on non-200 codes.
	 */
	public int checkAccount() throws Exception {
		final URL url = new URL(BASE_URL + ENDPOINT_SUBSCRIPTIONS);
		int statusCode;
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = getHttpURLConnection(url, HttpGet.METHOD_NAME);
			setConnectionAuthorizationHeader(urlConnection, mEmail, mPassword);
			urlConnection.connect();
			statusCode = urlConnection.getResponseCode();
			Log.d(TAG, "checkAccount() HTTP response code = " + statusCode);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return statusCode;
	}
	
	/**
	 * Both callbacks run on the thread that made the request. onResponseOk is called once per 200
	 * page, in page order.
	 */
	public interface ResponseListener {
		public void onResponseOk(JsonReader jsonReader, String etag, String lastModified, boolean hasNext);
		public void onResponseNotModified(String etag, String lastModified);
	}
	
	private void doHttpClientGetRequest(String url, BasicHeader[] headers, ResponseListener listener) throws Exception {
		
		final long startTime = System.currentTimeMillis();
		
		Log.d(TAG, "doHttpClientGetRequest() url = " + url);
		
		// A new client is created for each page and closed in finally. A recursive call closes its
		// own client before the outer one is closed.
		final AndroidHttpClient client = AndroidHttpClient.newInstance(USER_AGENT);
		
		try {
			
			final URL urlObject = new URL(url);
			final HttpHost targetHost = new HttpHost(urlObject.getHost(), urlObject.getPort(), urlObject.getProtocol());
			
			// URL.getPort() returns -1 when the URL names no port. That gives HttpHost its scheme
			// default and makes the AuthScope match any port on the host.
			final AuthScope authScope = new AuthScope(urlObject.getHost(), urlObject.getPort());
			final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(mEmail, mPassword);
			final CredentialsProvider cp = new BasicCredentialsProvider();
			cp.setCredentials(authScope, credentials);
			
			HttpContext context = new BasicHttpContext();
		    context.setAttribute(ClientContext.CREDS_PROVIDER, cp);
			
			final HttpGet request = new HttpGet(url);
			if (headers != null) {
				for (final Header header : headers) {
					Log.d(TAG, "doHttpClientGetRequest() name = " + header.getName() + " value = " + header.getValue());
					request.addHeader(header);
				}
			}
			
			// Passing the context lets the client answer an authentication challenge with the
			// credentials from the provider.
			final HttpResponse response = client.execute(targetHost, request, context);

			boolean hasNext = false;
			String next = null;
			final Header linksHeader = response.getFirstHeader(HEADER_LINKS);
			if (linksHeader != null) {
				final String links = linksHeader.getValue();
				Log.d(TAG, "header links = " + links);
				final Pattern pattern = Pattern.compile(PAGINATION_PATTERN);
			    final Matcher matcher = pattern.matcher(links);
			    while (matcher.find()) {
			        next = matcher.group(1);
			        Log.d(TAG, "doHttpClientGetRequest() next = " + next);
			        hasNext = true;
			    }
			}
			
			String etagHeader = null;
			// getFirstHeader returns null when the header is absent, so this check keeps
			// getValue() from being called on null.
			if (response.containsHeader(HEADER_ETAG)) {
				etagHeader = response.getFirstHeader(HEADER_ETAG).getValue();
			}
			
			String lastModifiedHeader = null;
			if (response.containsHeader(HEADER_LAST_MODIFIED)) {
				lastModifiedHeader = response.getFirstHeader(HEADER_LAST_MODIFIED).getValue();
			}
			
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, "doHttpClientGetRequest() " + statusCode);
			switch (statusCode) {
				case 200: {
					Log.d(TAG, "getContentLength() = " + response.getEntity().getContentLength());
					final JsonReader jsonReader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
					try {
						listener.onResponseOk(jsonReader, etagHeader, lastModifiedHeader, !hasNext);
					} finally {
						jsonReader.close();	
					}
					if (hasNext) {
						// The follow-up page is requested with the original conditional headers,
						// as in doGetRequest.
						doHttpClientGetRequest(next, headers, listener);
					}
					break;
				}
				case 304: {
					listener.onResponseNotModified(etagHeader, lastModifiedHeader);
					break;
				}
				default: {
					throw new Exception("statusCode = " + statusCode);
				}
			}
		} finally {
			client.close();
			Log.d(TAG, "doHttpClientGetRequest() url = " + url + " END duration = " + (System.currentTimeMillis() - startTime) + " ms");
		}
	}
	
}
