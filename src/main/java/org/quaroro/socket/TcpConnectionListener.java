package org.quaroro.socket;

/**
 * Listener interface for TcpConnection events.
 * <p/>
 * While a TcpConnection is open it forwards the received data to these
 * methods; the error callback comes last.
 */

public interface TcpConnectionListener {

    /**
     * Receive callback.
     *
     * @param connection Associated connection
     * @param buffer     Received data, valid only during the call
     * @param length     Number of bytes received
     */

    void onReceive(TcpConnection connection, byte[] buffer, int length);

    /**
     * Error handling callback
     * <p/>
     * Called when the connection ends, with the error that occurred, if any.
     *
     * @param connection Associated connection
     * @param exception  Exception that caused the error
     */

    void onError(TcpConnection connection, Exception exception);
}
