package org.quaroro.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * This class manages a TCP connection with a remote host. It runs a
 * thread to perform incoming data and connection state.
 */
public class TcpConnection extends Thread {

    /**
     * TCP socket
     */
    TcpSocket socket;

    /**
     * Socket read timeout (millisec)
     */
    int timeout;

    /**
     * Connection timeout without activity (millisec)
     */
    long idleTimeout;

    /**
     * Reading stream
     */
    InputStream input;

    /**
     * Writing stream
     */
    OutputStream output;

    /**
     * Listener of all TCP events
     */
    TcpConnectionListener listener;

    /**
     * Connection closing flag
     */
    volatile boolean closed;

    /**
     * While-loop run-time flag
     */
    boolean running;

    /**
     * Last socket exception
     */
    Exception error;

    /**
     * Constructor binds to an existing TcpSocket, and starts the
     * TCP connection task.
     * <p>
     *
     * @param socket   Connected socket
     * @param listener Callback to forward received messages
     */

    public TcpConnection(TcpSocket socket, TcpConnectionListener listener) {
        // An idle timeout of 0 means the connection never closes for inactivity, only on end of
        // stream, close() or an error.
        init(socket, 0, listener);
        start();
    }

    /**
     * Initializes methods and members
     * <p>
     *
     * @param socket   TcpSocket to bind to
     * @param listener Callback handling all TCP events
     */

    private void init(TcpSocket socket, long idleTimeout, TcpConnectionListener listener) {
        this.listener = listener;
        this.socket = socket;
        // The 2000 ms read timeout makes read return regularly, so the loop can notice closed and
        // the idle deadline.
        this.timeout = 2000;
        this.idleTimeout = idleTimeout;
        closed = false;
        running = true;
        input = null;
        output = null;
        error = null;
        // A stream failure is kept in error and rethrown at the start of run, so it reaches the
        // listener through onError.
        try {
            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());
        } catch (Exception e) {
            error = e;
        }
    }

    /**
     * Gets associated socket
     * <p>
     *
     * @return Associated TCP socket
     */

    public TcpSocket getSocket() {
        return socket;
    }

    /**
     * Gets connected host address
     * <p>
     *
     * @return Connected host address
     */

    public HostAddress getRemoteAddress() {
        return socket.getRemoteAddress();
    }

    /**
     * Gets connected port
     * <p>
     *
     * @return Connected port
     */

    public int getRemotePort() {
        return socket.getRemotePort();
    }

    /**
     * Close connection
     * <p>
     */

    public void close() {
        // Only sets the flag. The read loop notices it within one read timeout and then closes the
        // streams on its own thread.
        closed = true;
    }

    /**
     * Sends a message over the connection
     * <p>
     *
     * @param buffer Data to send
     * @param offset Offset inside buffer
     * @param length Length to send
     * @throws java.io.IOException
     */

    public void send(byte[] buffer, int offset, int length) throws IOException {
        // Writes after close, or without an output stream, are silently dropped.
        if (!closed && (output != null)) {
            output.write(buffer, offset, length);
            output.flush();
        }
    }

    /**
     * Sends a message over the connection
     * <p>
     *
     * @param buffer Data to send
     * @throws java.io.IOException
     */

    public void send(byte[] buffer) throws IOException {
        send(buffer, 0, buffer.length);
    }

    /**
     * Thread loop: reads incoming data and forwards it to the listener.
     */

    public void run() {
        // One 65535-byte buffer is reused for every read, so a listener must consume the bytes
        // before onReceive returns.
        byte[] buffer = new byte[0xffff];
        try {
            int length;
            long time = 0;
            if (idleTimeout > 0)
                time = System.currentTimeMillis() + idleTimeout;
            if (error != null)
                throw error;
            socket.setTimeout(timeout);
            while (!closed) {
                try {
                    length = (input != null) ? (input.read(buffer)) : (0);
                } catch (InterruptedIOException ioe) {
                    // A read timeout is not an error. It only checks the idle deadline: with a
                    // 30000 ms idle timeout, the connection closes about 30 s after the last data.
                    if ((idleTimeout > 0) && (System.currentTimeMillis() > time))
                        close();
                    continue;
                }
                // A negative length means the peer closed its side.
                if (length < 0)
                    closed = true;
                else if (length > 0) {
                    if (listener != null)
                        listener.onReceive(this, buffer, length);
                    if (idleTimeout > 0)
                        time = System.currentTimeMillis() + idleTimeout;
                }
            }
            // A normal end reports onError with null.
            error = null;
        } catch (Exception e) {
            error = e;
            closed = true;
        }
        // Closing the socket's streams also closes the underlying socket.
        running = false;
        if (input != null)
            try {
                input.close();
            } catch (Exception e) {
            }
        if (output != null)
            try {
                output.close();
            } catch (Exception e) {
            }
        // onError is the last callback, runs on this thread, and is called once. The listener is
        // dropped afterwards.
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
