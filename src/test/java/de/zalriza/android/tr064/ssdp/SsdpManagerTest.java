/*
 * Feeds raw SSDP answer texts into SsdpManager.handleResponse and checks that only one of them
 * reaches a DeviceCallback registered for the dslforum search target, with its USN split into udn
 * and uuid. A second test makes SsdpDiscovery.discover fail through a host resolver that always
 * throws, then feeds a matching answer and expects the discovery listener not to be called.
 */
package de.zalriza.android.tr064.ssdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Parsing of SSDP answers in SsdpManager (the search through SsdpDiscovery against the box stand-in is in
 * Tr064AgainstBoxTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SsdpManagerTest {

    private static final String DSL = "urn:dslforum-org:device:InternetGatewayDevice:1";

    /**
     * Builds a 200 answer with CRLF header lines, ending in an empty line, whose USN is
     * "uuid:1234-abcd::" followed by the search target.
     */
    private static String answer(String st, String location) {
        return "HTTP/1.1 200 OK\r\nEXT:\r\nLOCATION: " + location + "\r\nST: " + st + "\r\nUSN: uuid:1234-abcd::" + st + "\r\n\r\n";
    }

    @Test
    public void onlyOkAnswersWithLocationForARegisteredTargetReachTheCallback() {
        final List<String> calls = new ArrayList<String>();
        DeviceCallback callback = new DeviceCallback() {
            public void onDeviceFound(String type, String udn, String uuid, String name, URL url, String server) {
                calls.add(type + "|" + udn + "|" + uuid + "|" + url);
            }
        };
        // The manager is one shared instance, so the callback is removed in finally and does not
        // reach other tests.
        SsdpManager manager = SsdpManager.getInstance();
        manager.addDeviceCallback(callback, DSL);
        try {
            // Three answers that must not reach the callback: a different search target, a NOTIFY
            // instead of a 200, and a LOCATION that is not a URL.
            manager.handleResponse(answer("urn:schemas-upnp-org:device:InternetGatewayDevice:1", "http://127.0.0.1/x"));
            manager.handleResponse("NOTIFY * HTTP/1.1\r\nNT: " + DSL + "\r\nLOCATION: http://127.0.0.1/x\r\n\r\n");
            manager.handleResponse(answer(DSL, "not a url"));
            assertEquals(0, calls.size());
            // The USN line is swapped for a lower-case "usn: uuid:99", so the header name must
            // match regardless of case; the udn is the whole value and the uuid is the value
            // without "uuid:".
            manager.handleResponse(answer(DSL, "http://127.0.0.1:49000/d.xml").replace("USN: uuid:1234-abcd::" + DSL, "usn: uuid:99"));
            assertEquals(1, calls.size());
            assertEquals(DSL + "|uuid:99|99|http://127.0.0.1:49000/d.xml", calls.get(0));
        } finally {
            manager.removeDeviceCallback(callback, DSL);
        }
    }

    @Test
    public void aSearchThatCannotBeSentLeavesNoListenerBehind() throws Exception {
        final List<String> found = new ArrayList<String>();
        SsdpDiscovery.setHostResolver(new HostResolver() {
            public InetAddress resolve(String hostName) throws UnknownHostException {
                throw new UnknownHostException(hostName); // the search target is unreachable
            }
        });
        ArrayList<InetAddress> sources = new ArrayList<InetAddress>();
        sources.add(InetAddress.getByName("127.0.0.1"));
        try {
            SsdpDiscovery.discover(RuntimeEnvironment.getApplication(), 1000, sources, new DiscoveryListener() {
                public void onDeviceDiscovered(boolean dslforum, String name, URL url, String localHost) {
                    found.add(name);
                }
            });
            fail("the search was sent");
        } catch (UnknownHostException expected) {
        } finally {
            // Cleared so the throwing resolver does not carry over to later searches.
            SsdpDiscovery.setHostResolver(null);
        }
        // A matching answer after the failed search must not reach the listener, which means
        // discover left no callback registered.
        SsdpManager.getInstance().handleResponse(answer(DSL, "http://127.0.0.1:49000/d.xml"));
        assertEquals(0, found.size());
    }
}
