/*
 * Checks the response entity's Content-Encoding elements and, when one is gzip in any letter case,
 * wraps the entity in GzipHttpEntity. Responses without an entity or encoding, or with other
 * encodings, pass through unchanged.
 */
package de.zalriza.android.tr064.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Replaces a gzip-encoded entity by one that reads it unpacked.
 */
public class DefaultResponseInterceptor implements HttpResponseInterceptor {
    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        Header encoding = (entity != null) ? entity.getContentEncoding() : null;
        if (encoding != null) {
            for (HeaderElement element : encoding.getElements()) {
                if (element.getName().equalsIgnoreCase("gzip")) {
                    response.setEntity(new GzipHttpEntity(this, entity));
                    // Stops after the first match so the entity is wrapped only once.
                    return;
                }
            }
        }
    }
}
