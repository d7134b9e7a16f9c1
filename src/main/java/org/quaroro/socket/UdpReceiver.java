package org.quaroro.socket;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * This class manages a single-socket UDP receiver. It runs a thread to perform
 * incoming packet dispatching.
 */
public class UdpReceiver extends Thread {

    /**
     * Bi-directional UDP socket
     */
    UdpSocket socket;

    /**
     * Socket read timeout (millisec)
     */
    int timeout;

    /**
     * Receiver timeout without activity (millisec)
     */
    long idleTimeout;

    /**
     * Minimum length to process
     */
    int minLength;

    /**
     * Stopped flag
     */
    volatile boolean stopped;

    /**
     * While-loop running flag
     */
    boolean running;

    /**
     * Associated UDP listener
     */
    UdpReceiverListener listener;

    /**
     * Constructor binds to an existing UdpSocket, and starts this
     * receiver processing task.
     * <p>
     *
     * @param socket   Connected socket
     * @param listener Callback to forward all UDP events
     */

    public UdpReceiver(UdpSocket socket, UdpReceiverListener listener) {
        init(socket, 0, listener);
        start();
    }

    /**
     * Initializes methods and members.
     * <p>
     *
     * @param socket   UdpSocket to bind to
     * @param listener Callback handling all UDP events
     */

    private void init(UdpSocket socket, long idleTimeout, UdpReceiverListener listener) {
        this.listener = listener;
        this.socket = socket;
        // The 2000 ms receive timeout lets the loop recheck stopped and the idle deadline.
        this.timeout = 2000;
        this.idleTimeout = idleTimeout;
        // 0 passes every packet, including empty ones, to the listener.
        this.minLength = 0;
        stopped = false;
        running = true;
    }

    /**
     * Gets associated socket
     * <p>
     *
     * @return Associated UDP socket
     */

    public UdpSocket getSocket() {
        return socket;
    }

    /**
     * Sends an UDP packet.
     * <p>
     *
     * @param packet Packet to send
     * @throws java.io.IOException
     */

    public void send(UdpPacket packet) throws IOException {
        // Sends on the receiving socket. It is ignored once stopped.
        if (!stopped)
            socket.send(packet);
    }

    /**
     * Stop UDP receiver
     */

    public void halt() {
        stopped = true;
        // Closing the socket makes a pending receive throw, which ends run with that exception
        // reported to onError.
        socket.close();
    }

    /**
     * Thread loop: receives packets and forwards them to the listener.
     */

    public void run() {
        // The 65535-byte buffer is shared by every packet this receiver creates.
        byte[] buffer = new byte[0xffff];
        UdpPacket packet = new UdpPacket(buffer, buffer.length);
        Exception error;
        try {
            long time = 0;
            if (idleTimeout > 0)
                time = System.currentTimeMillis() + idleTimeout;
            socket.setTimeout(timeout);
            while (!stopped) {
                try {
                    socket.receive(packet);
                } catch (InterruptedIOException ioe) {
                    if ((idleTimeout > 0) && (System.currentTimeMillis() > time))
                        halt();
                    continue;
                }
                // Packets shorter than minLength are dropped and do not refresh the idle deadline.
                if (packet.getLength() >= minLength) {
                    if (listener != null)
                        listener.onReceive(this, packet);
                    if (idleTimeout > 0)
                        time = System.currentTimeMillis() + idleTimeout;
                }
                // A new packet wrapper is made each time, but it reuses the same array, so data
                // kept from a previous packet is overwritten by the next receive.
                packet = new UdpPacket(buffer, buffer.length);
            }
            error = null;
        } catch (Exception e) {
            error = e;
            stopped = true;
        }
        running = false;
        // onError receives null after a normal stop and is always the last callback.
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
        return "udp:" + socket.getRemoteAddress() + ":" + socket.getLocalPort();
    }

}


/* EOF */
