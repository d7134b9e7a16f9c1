package org.quaroro.socket;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;

/**
 * This class manages a TCP server. It runs a thread to ensures connections are accepted
 * and dispatched.
 */
public class TcpServer extends Thread {

    /**
     * Backlog to listen
     */
    static int backlog = 50;

    /**
     * Server socket
     */
    ServerSocket serverSocket;

    /**
     * Socket accept timeout (millisec)
     */
    int soTimeout;

    /**
     * Connection timeout without activity (millisec)
     */
    long idleTimeout;

    /**
     * Stopped flag
     */
    volatile boolean stopped;

    /**
     * While-loop running flag
     */
    boolean running;

    /**
     * Server event listener
     */
    TcpServerListener listener;

    /**
     * Constructor opens a server socket on the given port, and starts the
     * TCP server thread.
     * <p>
     *
     * @param port     Local port to listen on
     * @param callback Callback to forward received messages
     * @throws java.io.IOException
     */

    public TcpServer(int port, TcpServerListener callback)
            throws IOException {
        // An idle timeout of 0 means the server never stops for lack of connections.
        init(port, null, 0, callback);
        start();
    }

    /**
     * Constructor opens a server socket on the given port and host, and starts the
     * TCP server thread.
     * <p>
     *
     * @param port     Local port to listen on
     * @param host     Local host address
     * @param callback Callback to forward received messages
     * @throws java.io.IOException
     */

    public TcpServer(int port, HostAddress host, TcpServerListener callback)
            throws IOException {
        init(port, host, 0, callback);
        start();
    }

    /**
     * Initializes methods and members
     * <p>
     *
     * @param port Local port to listen on
     * @param host Local host address
     * @throws java.io.IOException
     */

    private void init(int port, HostAddress host, long timeout, TcpServerListener listener) throws IOException {
        this.listener = listener;
        // Without a host it binds all local addresses. With a host the backlog of 50 applies, and
        // a host that does not resolve gives null, which also binds all local addresses.
        if (host == null)
            serverSocket = new ServerSocket(port);
        else
            serverSocket = new ServerSocket(port, backlog, host.resolve());
        // The 5000 ms accept timeout lets the loop recheck stopped and the idle deadline.
        soTimeout = 5000;
        idleTimeout = timeout;
        stopped = false;
        running = true;
    }

    /**
     * Gets this server listening port
     * <p>
     *
     * @return Local listening port
     */

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Stop server
     */

    public void halt() {
        // Closing the socket wakes a blocked accept, which throws and ends run through the catch,
        // so onError receives that exception rather than null. Once run has ended the socket is
        // gone and there is nothing left to close.
        stopped = true;
        ServerSocket socket = serverSocket;
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Thread loop: accepts incoming connections and forwards them to the listener.
     */

    public void run() {
        TcpSocket socket;
        Exception error;
        try {
            serverSocket.setSoTimeout(soTimeout);
            long time = 0;
            if (idleTimeout > 0)
                time = System.currentTimeMillis() + idleTimeout;
            while (!stopped) {
                try {
                    socket = new TcpSocket(serverSocket.accept());
                } catch (InterruptedIOException ioe) {
                    // An accept timeout is not an error. It only checks whether no connection
                    // arrived within idleTimeout.
                    if ((idleTimeout > 0) && (System.currentTimeMillis() > time))
                        halt();
                    continue;
                }
                // onAccept runs on the server thread, so a slow listener delays further accepts.
                // The accepted socket is handed to the listener.
                if (listener != null)
                    listener.onAccept(this, socket);
                if (idleTimeout > 0)
                    time = System.currentTimeMillis() + idleTimeout;
            }
            error = null;
        } catch (Exception e) {
            error = e;
            stopped = true;
        }
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        // Nulled after closing, so getLocalPort throws NullPointerException once run has ended.
        serverSocket = null;
        if (listener != null)
            listener.onError(this, error);
        listener = null;
    }

    /**
     * Returns a string representation of the object. In general, the
     * toString method returns a string that "textually represents" this
     * object. The result should be a concise but informative
     * representation that is easy for a person to read.
     * <p>
     *
     * @return a string representation of the object.
     */

    public String toString() {
        return "tcp:";
    }

}


/* EOF */
