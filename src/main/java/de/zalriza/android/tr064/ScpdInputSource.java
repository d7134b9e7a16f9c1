/*
 * SAX InputSource whose content is the body of an HTTP GET sent through BoxInfo's httpClient when
 * the source is constructed. Callers must call release() after parsing, as BoxInfo does in finally
 * blocks, to consume the entity and free the connection.
 */
package de.zalriza.android.tr064;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.BasicManagedEntity;
import org.xml.sax.InputSource;

class ScpdInputSource extends InputSource {
  final BoxInfo boxInfo;
  private HttpEntity entity;

  public ScpdInputSource(BoxInfo boxInfo, URI uri) throws IOException {
    this.boxInfo = boxInfo;
    
    // Valid only while a BoxInfo constructor runs, since the client is set to null once
    // construction ends.
    if (this.boxInfo.httpClient == null) {
      throw new IllegalStateException("No HTTP client instance available.");
    }
    
    HttpGet request = new HttpGet(uri);
    
    HttpResponse response = this.boxInfo.httpClient.execute(request);
    
    this.entity = response.getEntity();
    
    try {
      // For any status other than 200 no byte stream is attached, so the parser receives no body
      // content.
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        setByteStream(this.entity.getContent());
      }
    }
    catch (IOException e) {
      // The connection is released before rethrowing, so a failing getContent does not hold it.
      release();
      throw e;
    }
    catch (IllegalStateException e) {
      release();
      throw e;
    }
  }

  /**
   * Swallows every Throwable from both steps, so calling it from a finally block never replaces
   * the original exception.
   */
  public void release() {
    if (this.entity != null) {
      try {
        this.entity.consumeContent();
      }
      catch (Throwable e) {
      }
      
      if (BasicManagedEntity.class.isAssignableFrom(this.entity.getClass())) {
        try {
          ((BasicManagedEntity)this.entity).releaseConnection();
        }
        catch (Throwable e) {
        }
      }
    }
  }
}
