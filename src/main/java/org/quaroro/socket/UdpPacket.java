package org.quaroro.socket;

import java.net.DatagramPacket;

/**
 * This class represents a single-socket UDP packet
 */

public class UdpPacket {

    /**
     * Underlying data gram packet
     */
    DatagramPacket packet;

    /**
     * Gets underlying data gram packet
     * <p>
     *
     * @return Underlying data gram packet
     */

    DatagramPacket getPacket() {
        return packet;
    }

    /**
     * Sets underlying data gram packet
     * <p>
     *
     * @param packet Underlying data gram packet
     */

    void setPacket(DatagramPacket packet) {
        this.packet = packet;
    }

    /**
     * Constructs a packet over the given buffer
     * <p>
     *
     * @param buffer Data buffer
     * @param length Length of the data
     */

    public UdpPacket(byte[] buffer, int length) {
        // The buffer is not copied: receives write into the caller's array and sends read from it.
        packet = new DatagramPacket(buffer, length);
    }

    /**
     * Gets socket/packet endpoint address
     * <p>
     *
     * @return Endpoint address
     */

    public HostAddress getAddress() {
        // After a receive this is the sender. Before a send it is whatever setAddress set.
        return new HostAddress(packet.getAddress());
    }

    /**
     * Gets socket/packet data buffer
     * <p>
     *
     * @return Data buffer
     */

    public byte[] getData() {
        return packet.getData();
    }

    /**
     * Gets socket/packet data length
     * <p>
     *
     * @return Data length
     */

    public int getLength() {
        // After a receive this is the number of bytes actually received, not the buffer size.
        return packet.getLength();
    }

    /**
     * Gets socket/packet data offset in buffer
     * <p>
     *
     * @return Data offset in buffer
     */

    public int getOffset() {
        return packet.getOffset();
    }

    /**
     * Gets socket/packet endpoint port
     * <p>
     *
     * @return Endpoint port
     */

    public int getPort() {
        return packet.getPort();
    }

    /**
     * Sets packet endpoint address
     * <p>
     *
     * @param address Endpoint address
     */

    public void setAddress(HostAddress address) {
        // Resolves now. A name that does not resolve passes null to the packet.
        packet.setAddress(address.resolve());
    }

    /**
     * Sets packet port
     * <p>
     *
     * @param port Endpoint port
     */

    public void setPort(int port) {
        packet.setPort(port);
    }

}
