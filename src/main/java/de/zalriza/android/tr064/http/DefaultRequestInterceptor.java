/*
 * Adds an Accept-Encoding: gzip header to each outgoing request unless the request already has an
 * Accept-Encoding header, which is then left untouched.
 */
package de.zalriza.android.tr064.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the box for gzip bodies; DefaultResponseInterceptor unpacks them.
 */
public class DefaultRequestInterceptor implements HttpRequestInterceptor {
    @Override
    public void process(HttpRequest request, HttpContext context) {
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
