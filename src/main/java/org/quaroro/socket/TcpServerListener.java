package org.quaroro.socket;

/**
 * Listener interface for TcpServer events.
 * <p/>
 * When a TcpServer is running it will trigger callbacks to these
 * methods as connections are accepted and errors occur.
 */

public interface TcpServerListener {

    /**
     * Connection accept callback.
     * <p/>
     * Called whenever a new client connection is accepted by the server.
     *
     * @param server Associated server
     * @param socket Socket accepted
     */

    void onAccept(TcpServer server, TcpSocket socket);

    /**
     * Error handling callback
     * <p/>
     * Called when the server stops, with the error that occurred, if any.
     *
     * @param server    Associated server
     * @param exception Exception that caused the error
     */

    void onError(TcpServer server, Exception exception);
}
