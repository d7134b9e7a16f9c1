package org.quaroro.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * This class represents a single-socket for UDP connections.
 */

public class UdpSocket {

    /**
     * Single datagram socket
     */
    DatagramSocket socket;

    /**
     * Creates unbound socket
     * <p>
     *
     * @throws java.net.SocketException
     */

    public UdpSocket() throws SocketException {
        super();
        // Binds to a free local port chosen by the system.
        socket = new DatagramSocket();
    }

    /**
     * Constructs a bound socket
     * <p>
     *
     * @param port Port to listen on
     * @throws java.net.SocketException
     */

    public UdpSocket(int port) throws SocketException {
        super();
        socket = new DatagramSocket(port);
    }

    /**
     * Constructs a bound socket
     * <p>
     *
     * @param port    Port to listen on
     * @param address Local host address
     * @throws java.net.SocketException
     */

    public UdpSocket(int port, HostAddress address) throws SocketException {
        super();
        // A host that does not resolve gives null, which binds all local addresses.
        socket = new DatagramSocket(port, address.resolve());
    }

    /**
     * Close the connected Socket
     * <p>
     */

    public void close() {
        socket.close();
    }

    /**
     * Gets connected remote host address
     * <p>
     *
     * @return Remote address
     */

    public HostAddress getRemoteAddress() {
        // The wrapped InetAddress is null unless the DatagramSocket is connected.
        return new HostAddress(socket.getInetAddress());
    }

    /**
     * Gets local bound port
     * <p>
     *
     * @return Local bound port
     */

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    /**
     * Sets socket read timeout
     * <p>
     *
     * @param timeout Socket read timeout (millisec)
     * @throws java.net.SocketException
     */

    public void setTimeout(int timeout) throws SocketException {
        // 0 lets receive block without limit. A positive value makes it throw
        // SocketTimeoutException.
        socket.setSoTimeout(timeout);
    }

    /**
     * Receives an UDP packet from the socket
     * <p>
     *
     * @param packet Packet to receive
     * @throws java.io.IOException
     */

    public void receive(UdpPacket packet) throws IOException {
        DatagramPacket datagram = packet.getPacket();
        // Blocks until a datagram arrives or the timeout expires. The length is set to the bytes
        // received, and bytes beyond the buffer are discarded.
        socket.receive(datagram);
        packet.setPacket(datagram);
    }

    /**
     * Sends an UDP packet to the socket
     * <p>
     *
     * @param packet Packet to send
     * @throws java.io.IOException
     */

    public void send(UdpPacket packet) throws IOException {
        socket.send(packet.getPacket());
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
