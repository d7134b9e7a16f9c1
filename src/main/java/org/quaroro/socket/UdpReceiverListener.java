package org.quaroro.socket;

/**
 * Listener interface for UDP receiver events.
 * <p/>
 * When a UdpReceiver is running it will trigger callbacks to these
 * methods as data is received and errors occur.
 */

public interface UdpReceiverListener {

    /**
     * Datagram packet receive callback.
     * <p/>
     * Called whenever a new datagram packet is received by the receiver.
     *
     * @param receiver Associated receiver
     * @param packet   Data gram packet received
     */

    void onReceive(UdpReceiver receiver, UdpPacket packet);

    /**
     * Error handling callback
     * <p/>
     * Called when the receiver stops, with the error that occurred, if any.
     *
     * @param receiver  Associated receiver
     * @param exception Exception that caused the error
     */

    void onError(UdpReceiver receiver, Exception exception);
}
