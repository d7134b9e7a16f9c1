package org.quaroro.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * This class represents a TCP socket connected to a remote host.
 */

public class TcpSocket {

    /**
     * Connected socket
     */
    Socket socket;

    /**
     * Default constructor constructs an empty Socket
     * <p>
     */

    TcpSocket() {
        // Leaves socket null. Every other method throws NullPointerException until it is set.
        super();
        socket = null;
    }

    /**
     * Constructor initializes from an existing JAVA Socket
     * <p>
     *
     * @param socket Existing socket
     */

    TcpSocket(Socket socket) {
        super();
        this.socket = socket;
    }

    /**
     * Opens a client socket connected to remote host
     * <p>
     *
     * @param remoteHost Remote host address
     * @param remotePort Remote port
     * @throws java.io.IOException
     */

    public TcpSocket(HostAddress remoteHost, int remotePort)
            throws IOException {
        super();
        socket = new Socket();
        // The connect timeout is 1000 ms on the thread named "main" and unlimited (0) on any other
        // thread. The host is passed as its string form, so InetSocketAddress resolves it again.
        socket.connect(new InetSocketAddress(remoteHost.toString(), remotePort),
                Thread.currentThread().getName().equals("main") ? 1000 : 0);
    }

    /**
     * Close the connected Socket
     * <p>
     *
     * @throws java.io.IOException
     */

    public void close() throws IOException {
        socket.close();
    }

    /**
     * Gets connected remote host address
     * <p>
     *
     * @return Remote address
     */

    public HostAddress getRemoteAddress() {
        // Returns a new HostAddress on every call. The wrapped InetAddress is null if the socket
        // is not connected.
        return new HostAddress(socket.getInetAddress());
    }

    /**
     * Gets an Input stream to read on the Socket
     * <p>
     *
     * @return Input stream to read on the Socket
     * @throws java.io.IOException
     */

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    /**
     * Gets an Output stream to write on the Socket
     * <p>
     *
     * @return Output stream to write on the Socket
     * @throws java.io.IOException
     */

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * Gets remote port
     * <p>
     *
     * @return Remote port
     */

    public int getRemotePort() {
        return socket.getPort();
    }

    /**
     * Sets socket read timeout
     * <p>
     *
     * @param timeout Socket read timeout (millisec)
     * @throws java.net.SocketException
     */

    public void setTimeout(int timeout) throws SocketException {
        // 0 lets reads block without limit. A positive value makes a read throw
        // SocketTimeoutException, an InterruptedIOException.
        socket.setSoTimeout(timeout);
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
        return socket.toString();
    }

}


/* EOF */
