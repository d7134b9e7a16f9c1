/*
 * Request interceptor that fills BoxInfo.hostAddress with the local address of the connection
 * stored in the context under "http.connection". BoxInfo registers it only when SubnetHelper found
 * no address.
 */
package de.zalriza.android.tr064;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.protocol.HttpContext;

class HostAddressInterceptor implements HttpRequestInterceptor {
  final BoxInfo boxInfo;
  
  HostAddressInterceptor(BoxInfo boxInfo) {
    this.boxInfo = boxInfo;
  }

  @Override
  public void process(HttpRequest aRequest, HttpContext aContext) {
    // Once the field is set, later requests leave it alone; a request whose context has no
    // connection also leaves it unchanged.
    if (this.boxInfo.hostAddress == null) {
      ManagedClientConnection managedConnection = (ManagedClientConnection)aContext.getAttribute("http.connection");
      if (managedConnection != null) {
        this.boxInfo.hostAddress = managedConnection.getLocalAddress().getHostAddress();
      }
    }
  }
}
