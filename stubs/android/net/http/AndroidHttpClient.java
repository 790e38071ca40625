/*
 * Stand-in for android.net.http.AndroidHttpClient, which current Android SDKs no longer ship. It
 * hands each request on to Apache HttpClient's DefaultHttpClient.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HttpContext;

/**
 * Unlike the platform class, this stub does not implement HttpClient and offers only newInstance,
 * this execute overload and close.
 */
public final class AndroidHttpClient {

    private final DefaultHttpClient mDelegate;

    private AndroidHttpClient(String userAgent) {
        mDelegate = new DefaultHttpClient();
        mDelegate.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        return mDelegate.execute(target, request, context);
    }

    public void close() {
        mDelegate.getConnectionManager().shutdown();
    }
}
