// TCP echo on 127.0.0.1 with the socket library (org.quaroro.socket): the TcpServer hands each accepted
// TcpSocket to a TcpConnection that sends back what it receives; the client's TcpConnection prints the echo.
// Run after a build, from the project folder: java -cp target/classes examples/TcpEcho.java
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.quaroro.socket.HostAddress;
import org.quaroro.socket.TcpConnection;
import org.quaroro.socket.TcpConnectionListener;
import org.quaroro.socket.TcpServer;
import org.quaroro.socket.TcpServerListener;
import org.quaroro.socket.TcpSocket;

public class TcpEcho {
    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port; the client reads it back through getLocalPort.
        TcpServer server = new TcpServer(0, new HostAddress("127.0.0.1"), new TcpServerListener() {
            public void onAccept(TcpServer s, TcpSocket socket) {
                // Each accepted socket gets its own echoing connection, and the connection object
                // is not kept anywhere here.
                new TcpConnection(socket, new TcpConnectionListener() {
                    public void onReceive(TcpConnection c, byte[] buffer, int length) {
                        try {
                            // Only the first length bytes of the buffer are echoed.
                            c.send(buffer, 0, length);
                        } catch (IOException e) {
                            // A failed echo closes this connection.
                            c.close();
                        }
                    }

                    public void onError(TcpConnection c, Exception e) {
                    }
                });
            }

            public void onError(TcpServer s, Exception e) {
            }
        });
        // Capacity 1 together with offer keeps the first received chunk and drops later ones
        // instead of blocking the receiving side.
        final BlockingQueue<String> echo = new ArrayBlockingQueue<String>(1);
        TcpConnection client = new TcpConnection(new TcpSocket(new HostAddress("127.0.0.1"), server.getLocalPort()),
                new TcpConnectionListener() {
                    public void onReceive(TcpConnection c, byte[] buffer, int length) {
                        echo.offer(new String(buffer, 0, length, StandardCharsets.UTF_8));
                    }

                    // Errors are ignored here; a lost echo shows up only as the null result of the
                    // poll.
                    public void onError(TcpConnection c, Exception e) {
                    }
                });
        client.send("hello over TCP".getBytes(StandardCharsets.UTF_8));
        // Waits at most five seconds; if no echo arrives in time, poll returns null and "echo:
        // null" is printed.
        System.out.println("echo: " + echo.poll(5, TimeUnit.SECONDS));
        client.close();
        server.halt();
    }
}
