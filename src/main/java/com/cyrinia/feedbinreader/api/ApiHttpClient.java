package com.cyrinia.feedbinreader.api;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * HttpURLConnection helpers shared by the API clients. They are static because
 * ReadabilityClient.parse is.
 */
public abstract class ApiHttpClient {

    private static final int TIMEOUT = 30000;

    protected static HttpURLConnection getHttpURLConnection(URL url, String method) throws IOException {
        final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod(method);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);
        urlConnection.setUseCaches(false);
        return urlConnection;
    }

    /**
     * HTTP Basic authentication: "Basic " then Base64 of "email:password".
     */
    protected static void setConnectionAuthorizationHeader(HttpURLConnection urlConnection, String email, String password) {
        final String credentials = email + ":" + password;
        urlConnection.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
    }

    /**
     * Sends body as the JSON request body. Request properties must be set before this call.
     */
    protected static void writeConnectionOutputStream(HttpURLConnection urlConnection, String body) throws IOException {
        final byte[] bytes = body.getBytes("UTF-8");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        urlConnection.setFixedLengthStreamingMode(bytes.length);
        final OutputStream outputStream = urlConnection.getOutputStream();
        try {
            outputStream.write(bytes);
        } finally {
            outputStream.close();
        }
    }

    protected static String getResponseAsString(HttpURLConnection urlConnection) throws IOException {
        return getResponseAsString(urlConnection, new StringBuilder());
    }

    /**
     * Reads the whole response body as UTF-8 text, reusing stringBuilder, which is cleared first.
     */
    protected static String getResponseAsString(HttpURLConnection urlConnection, StringBuilder stringBuilder) throws IOException {
        stringBuilder.setLength(0);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
        try {
            final char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) > -1) {
                stringBuilder.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return stringBuilder.toString();
    }
}
