// Stand-in for the box: answers SSDP M-SEARCH requests for the InternetGatewayDevice search targets on UDP 127.0.0.1:1900.
package boxstandin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class Ssdp {
    private static final List<String> TARGETS = Arrays.asList("urn:dslforum-org:device:InternetGatewayDevice:1",
            "urn:schemas-upnp-org:device:InternetGatewayDevice:1");
    private final BoxStandIn box;
    private final DatagramSocket socket;

    Ssdp(BoxStandIn box) throws IOException {
        this.box = box;
        // Binds a plain unicast socket on the local host and joins no SSDP multicast group, unlike
        // a real UPnP device, which hears M-SEARCH requests sent to the SSDP multicast group on
        // port 1900.
        socket = new DatagramSocket(new InetSocketAddress(BoxStandIn.HOST, BoxStandIn.SSDP_PORT));
        Thread t = new Thread(this::run, "standin-ssdp");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        socket.close();
    }

    private void run() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH * HTTP/1.1")) {
                    continue;
                }
                String st = null;
                for (String line : msg.split("\r\n")) {
                    if (line.toUpperCase(Locale.US).startsWith("ST:")) {
                        st = line.substring(3).trim();
                    }
                }
                if (TARGETS.contains(st)) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                            + "LOCATION: http://" + BoxStandIn.HOST + ":" + BoxStandIn.HTTP_PORT + "/tr64desc.xml\r\n"
                            + "SERVER: " + box.prop("server") + "\r\nST: " + st + "\r\nUSN: uuid:" + box.prop("udn") + "::" + st + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
