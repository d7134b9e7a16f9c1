/*
 * Wraps a response entity so that reading its content decompresses a gzip body; each getContent
 * call opens a new GZIPInputStream over the wrapped entity's stream.
 */
package de.zalriza.android.tr064.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * -------------------------------------<br>
 * Internal HTTP entity for gzip responses<br>
 * -------------------------------------<br>
 *
 */
class GzipHttpEntity extends HttpEntityWrapper {
    final DefaultResponseInterceptor owner;
    
    public GzipHttpEntity(DefaultResponseInterceptor responseInterceptor, HttpEntity entity) {
        super(entity);
        this.owner = responseInterceptor;
    }
    
    public long getContentLength() {
        // The decompressed length is unknown until the stream is read, so -1 is reported instead
        // of the wrapped compressed length.
        return -1;
    }
    
    @Override
    public InputStream getContent() throws IOException {
        return new GZIPInputStream(this.wrappedEntity.getContent());
    }
}
