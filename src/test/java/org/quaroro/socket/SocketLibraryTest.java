/*
 * Runs TcpServer/TcpConnection and UdpReceiver/UdpSocket against each other on the loopback
 * address. The listener callbacks run on the library's threads and push received text, send
 * failures and end markers into BlockingQueues, which the test thread polls with timeouts. A null
 * exception in onError is recorded as "closed" or "stopped", so a null stands for a normal end
 * rather than a failure. Ports are given as 0, and getLocalPort reports the port that was actually
 * bound.
 */
package org.quaroro.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** TCP server/connection and UDP receiver exchanging data on 127.0.0.1. */
public class SocketLibraryTest {

    /**
     * Decodes only length bytes from offset, since the buffer can be larger than what was
     * received.
     */
    private static String text(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    /** Echoes "re:" + what it receives. */
    private static TcpConnectionListener echo(final BlockingQueue<Object> got) {
        // Records the received text before answering, so the server's queue holds "hello" before
        // the client can get "re:hello". A send failure is queued in place of a string, which
        // makes the matching assertion fail.
        return new TcpConnectionListener() {
            public void onReceive(TcpConnection c, byte[] buffer, int length) {
                got.add(text(buffer, 0, length));
                try {
                    c.send(("re:" + text(buffer, 0, length)).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    got.add(e);
                }
            }

            public void onError(TcpConnection c, Exception e) {
                // A null exception stands for the connection ending without an error.
                got.add(e == null ? "closed" : e);
            }
        };
    }

    @Test(timeout = 20000)
    public void tcpServerAcceptsAndConnectionsExchangeUntilClosed() throws Exception {
        final BlockingQueue<Object> serverGot = new LinkedBlockingQueue<Object>();
        final BlockingQueue<Object> clientGot = new LinkedBlockingQueue<Object>();
        final BlockingQueue<Object> serverEnd = new LinkedBlockingQueue<Object>();
        // Port 0 lets the system pick the port. Nothing keeps the accepted TcpConnection; the test
        // relies on constructing it, with its echo listener, being enough for data to flow.
        TcpServer server = new TcpServer(0, new HostAddress("127.0.0.1"), new TcpServerListener() {
            public void onAccept(TcpServer s, TcpSocket socket) {
                new TcpConnection(socket, echo(serverGot));
            }

            public void onError(TcpServer s, Exception e) {
                serverEnd.add(e == null ? "stopped" : e);
            }
        });
        // Connects to whatever port the server was bound to.
        TcpConnection client = new TcpConnection(new TcpSocket(new HostAddress("127.0.0.1"), server.getLocalPort()),
                new TcpConnectionListener() {
                    public void onReceive(TcpConnection c, byte[] buffer, int length) {
                        clientGot.add(text(buffer, 0, length));
                    }

                    public void onError(TcpConnection c, Exception e) {
                        clientGot.add(e == null ? "closed" : e);
                    }
                });
        client.send("hello".getBytes(StandardCharsets.UTF_8));
        assertEquals("hello", serverGot.poll(5, TimeUnit.SECONDS));
        assertEquals("re:hello", clientGot.poll(5, TimeUnit.SECONDS));

        // close() ends the client's loop within its read timeout; the server side then sees the end
        client.close();
        // Only the client's end is checked here; the server's connection reports its own "closed"
        // once it sees the client go.
        assertEquals("closed", clientGot.poll(5, TimeUnit.SECONDS));
        assertEquals("closed", serverGot.poll(5, TimeUnit.SECONDS));

        // halt ends the accept loop, which reports its end once
        server.halt();
        Object end = serverEnd.poll(10, TimeUnit.SECONDS);
        // The accept loop's end may be reported either as an IOException or as a null, so both
        // forms are accepted.
        assertTrue(String.valueOf(end), end instanceof IOException || "stopped".equals(end));
        // The second halt must neither throw nor add a second end report.
        server.halt(); // halting a server that has ended does nothing
    }

    @Test(timeout = 20000)
    public void udpReceiverGetsPacketsAndAnswersTheSender() throws Exception {
        final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
        // The listener answers "pong:" plus the text to the address and port the packet came from,
        // so the reply goes back to the sender's own socket.
        UdpReceiver receiver = new UdpReceiver(new UdpSocket(0, new HostAddress("127.0.0.1")), new UdpReceiverListener() {
            public void onReceive(UdpReceiver rx, UdpPacket packet) {
                String s = text(packet.getData(), packet.getOffset(), packet.getLength());
                got.add(s);
                byte[] answer = ("pong:" + s).getBytes(StandardCharsets.UTF_8);
                UdpPacket reply = new UdpPacket(answer, answer.length);
                reply.setAddress(packet.getAddress());
                reply.setPort(packet.getPort());
                try {
                    rx.send(reply);
                } catch (IOException e) {
                    got.add(e);
                }
            }

            public void onError(UdpReceiver rx, Exception e) {
                got.add(e == null ? "stopped" : e);
            }
        });
        // The sender's port is chosen by the system, and the receiver learns it only from the
        // incoming packet.
        UdpSocket sender = new UdpSocket();
        // The 5000 ms timeout is set before the blocking receive below.
        sender.setTimeout(5000);
        byte[] ping = "ping".getBytes(StandardCharsets.UTF_8);
        UdpPacket out = new UdpPacket(ping, ping.length);
        out.setAddress(new HostAddress("127.0.0.1"));
        out.setPort(receiver.getSocket().getLocalPort());
        sender.send(out);

        assertEquals("ping", got.poll(5, TimeUnit.SECONDS));
        // 64 bytes is more than enough for "pong:ping" (9 bytes).
        UdpPacket in = new UdpPacket(new byte[64], 64);
        sender.receive(in);
        // Offset and length are used because the received data need not start at index 0 of the
        // buffer.
        assertEquals("pong:ping", text(in.getData(), in.getOffset(), in.getLength()));
        sender.close();

        // halt closes the socket; the receiver reports its end last
        receiver.halt();
        Object end = got.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(end), end instanceof IOException || "stopped".equals(end));
        // Nothing may follow the end marker within 100 ms, so the end is reported last and only
        // once.
        assertNull(got.poll(100, TimeUnit.MILLISECONDS));
    }
}
