/*
 * Builds an Apache DefaultHttpClient; a positive timeout is applied both to connecting and to
 * socket reads.
 */
package de.zalriza.android.tr064.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {
    public static DefaultHttpClient createClient(int timeoutMilliseconds) {
        // Zero or a negative value leaves the client on its default parameters, with no timeout
        // set here.
        if (timeoutMilliseconds > 0) {
            HttpParams params = new BasicHttpParams();
            
            HttpConnectionParams.setSoTimeout(params, timeoutMilliseconds);
            HttpConnectionParams.setConnectionTimeout(params, timeoutMilliseconds);
            
            return new DefaultHttpClient(params);
        } else {
            return new DefaultHttpClient();
        }
    }
}
