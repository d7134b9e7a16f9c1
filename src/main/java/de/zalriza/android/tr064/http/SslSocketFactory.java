/*
 * Supplies TLS sockets to Apache HttpClient through an SSLContext whose only trust manager is a
 * CombinedTrustManager built from the given KeyStore. The static create method is the only way to
 * get an instance, and it always leaves sslContext initialised. connectSocket optionally binds
 * locally, then connects using the timeouts from the HttpParams. createSocket(Socket, ...) layers
 * TLS over an existing connection.
 */
package de.zalriza.android.tr064.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS socket factory that checks server certificates with a {@link CombinedTrustManager}.
 */
public class SslSocketFactory implements LayeredSocketFactory, SocketFactory {
    /**
     * Set only by create; every socket method reads it.
     */
    private SSLContext sslContext = null;
    
    private SslSocketFactory() {
    }
    
    public static SslSocketFactory create(KeyStore keyStore, boolean failOnUntrusted) throws IOException {
        SslSocketFactory retval = new SslSocketFactory();
        
        try {
            retval.sslContext = SSLContext.getInstance("TLS");
            // Null key managers and random source leave those to SSLContext's defaults; only the
            // trust decision is customised.
            retval.sslContext.init(null, new TrustManager[] { new CombinedTrustManager(keyStore, failOnUntrusted) }, null);
        } catch (Exception ex) {
            IOException retEx;
            
            // Checked failures such as an unknown algorithm or a KeyStore problem surface as
            // IOException, keeping the original exception as cause when wrapping.
            if (IOException.class.isAssignableFrom(ex.getClass())) {
                retEx = (IOException)ex;
            } else {
                retEx = new IOException(ex.getMessage());
                retEx.initCause(ex);
            }
            
            throw retEx;
        }
        
        return retval;
    }
    
    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        // With no socket given, an unconnected TLS socket from the context is created.
        if (sock == null) {
            sock = this.createSocket();
        }
        
        // Binds only when a local address or positive port is given; a negative port paired with
        // an address becomes 0, letting the system choose the port.
        if ((localAddress != null) || (localPort > 0)) {
            if (localPort < 0) {
                localPort = 0;
            }
            
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sock.bind(isa);
        }
        
        // The connect timeout and read timeout come from the same params HttpClientFactory sets; a
        // value of 0 waits indefinitely.
        sock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        
        return sock;
    }
    
    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }
    
    @Override
    public Socket createSocket(Socket sock, String host, int port, boolean autoClose) throws IOException {
        return this.sslContext.getSocketFactory().createSocket(sock, host, port, autoClose);
    }
    
    @Override
    public boolean isSecure(Socket sock) {
        // Every socket this factory makes is TLS, so it answers true without inspecting the
        // socket.
        return true;
    }
}
