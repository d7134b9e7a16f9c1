/*
 * A single shared instance keeps a map from search target to callbacks, plus at most one multicast
 * socket. The first registration opens the socket and starts a daemon thread that runs receive on
 * it. Once the last callback is removed the socket closes, and the blocked receive fails and ends
 * that thread. The map and the socket are guarded by the instance lock. handleResponse copies the
 * callback list under the lock and calls the callbacks on the receive thread without holding it.
 */
package de.zalriza.android.tr064.ssdp;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Receives the unicast answers to the M-SEARCH requests of {@link SsdpDiscovery} on port 1901 and
 * hands them to the {@link DeviceCallback callbacks} registered for the answer's search target. The
 * socket is open while at least one callback is registered; {@link SsdpDiscovery#sendSearch} sends
 * the requests through it, so the answers come back to it.
 */
public class SsdpManager {

  private static final SsdpManager INSTANCE = new SsdpManager();

  /**
   * Fixed local port for both sending and receiving; send throws IOException while no socket is
   * open on it.
   */
  private static final int RESPONSE_PORT = 1901;

  /**
   * Null means resolveHost falls back to InetAddress.getByName.
   */
  private HostResolver hostResolver = null;

  // search target -> ArrayList of DeviceCallback
  private final HashMap callbacks = new HashMap();

  /**
   * Non-null only between the first successful addDeviceCallback and the removal that empties the
   * map.
   */
  private MulticastSocket socket = null;

  public static SsdpManager getInstance() {
    return INSTANCE;
  }

  public void setHostResolver(HostResolver hostResolver) {
    this.hostResolver = hostResolver;
  }

  /**
   * Resolves through the {@link HostResolver} if one is set.
   */
  public InetAddress resolveHost(String hostName) throws UnknownHostException {
    // Read once into a local, so a concurrent setHostResolver cannot change it between the null
    // check and the call.
    HostResolver resolver = this.hostResolver;
    return (resolver != null) ? resolver.resolve(hostName) : InetAddress.getByName(hostName);
  }

  public synchronized void addDeviceCallback(DeviceCallback callback, String searchTarget) {
    ArrayList list = (ArrayList) callbacks.get(searchTarget);
    if (list == null) {
      list = new ArrayList();
      callbacks.put(searchTarget, list);
    }
    // Registering the same callback twice for a target keeps one entry, so a single
    // removeDeviceCallback undoes it.
    if (!list.contains(callback)) {
      list.add(callback);
    }
    // Only a registration that finds no open socket opens one; later registrations share it.
    if (socket == null) {
      try {
        final MulticastSocket receiver = new MulticastSocket(RESPONSE_PORT);
        // The thread holds its own reference. After a close and a reopen, an old thread therefore
        // keeps reading its closed socket and exits instead of also reading the new one.
        socket = receiver;
        Thread thread = new Thread("SsdpManager") {
          @Override
          public void run() {
            receive(receiver);
          }
        };
        // A daemon thread does not keep the JVM running just because the socket is still open.
        thread.setDaemon(true);
        thread.start();
      } catch (IOException e) {
        // The callback stays registered while socket stays null. The next addDeviceCallback tries
        // to open the port again, and until then send throws.
        Log.e("SsdpManager", "Cannot listen for SSDP answers on port " + RESPONSE_PORT, e);
      }
    }
  }

  public synchronized void removeDeviceCallback(DeviceCallback callback, String searchTarget) {
    ArrayList list = (ArrayList) callbacks.get(searchTarget);
    if (list != null) {
      list.remove(callback);
      if (list.isEmpty()) {
        callbacks.remove(searchTarget);
      }
    }
    // Closing makes the receive call blocked in receive throw, which ends the receive thread.
    if (callbacks.isEmpty() && socket != null) {
      socket.close();
      socket = null;
    }
  }

  /**
   * Sends from the given local address (multicast interface) on the callback port.
   */
  synchronized void send(DatagramPacket packet, InetAddress sourceAddress, int timeToLive) throws IOException {
    if (socket == null) {
      throw new IOException("Not listening on port " + RESPONSE_PORT);
    }
    // These three calls run under the same lock as removeDeviceCallback, so the socket cannot be
    // closed between them. setInterface picks the outgoing multicast interface, and the TTL limits
    // how far the search travels.
    socket.setInterface(sourceAddress);
    socket.setTimeToLive(timeToLive);
    socket.send(packet);
  }

  private void receive(MulticastSocket receiver) {
    // One buffer is reused for every packet; a datagram longer than 4096 bytes is cut to that
    // length.
    byte[] buffer = new byte[4096];
    while (!receiver.isClosed()) {
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      try {
        receiver.receive(packet);
      } catch (IOException e) {
        // closed by removeDeviceCallback
        break;
      }
      // The text is copied out of the buffer before the next receive overwrites it.
      handleResponse(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
    }
  }

  /**
   * Parses an answer ("HTTP/1.1 200 OK" plus the headers ST, LOCATION, USN and SERVER) and calls the
   * callbacks for its ST with (ST, UDN, UUID, "", LOCATION, SERVER); the UDN is the USN up to "::".
   * Anything else, or an answer without ST or a valid LOCATION, is ignored.
   */
  void handleResponse(String response) {
    // Accepts both CRLF and bare LF line ends.
    String[] lines = response.split("\r?\n");
    // Only a 200 status line passes. "HTTP/1.1 200 OK" and "HTTP/1.0 200" both match, while
    // "HTTP/1.1 404 Not Found" or a NOTIFY request line returns here.
    if (!lines[0].matches("HTTP/1\\.[01] 200( .*)?")) {
      return;
    }
    String st = null;
    String location = null;
    String usn = "";
    String server = "";
    for (String line : lines) {
      int colon = line.indexOf(':');
      // colon > 0 skips lines with no colon, such as the status line, and lines that start with
      // one. Only the first colon splits, so a LOCATION URL with a port keeps all its colons.
      if (colon > 0) {
        String name = line.substring(0, colon).trim().toUpperCase(Locale.US);
        String value = line.substring(colon + 1).trim();
        // Header names match in any case; if a header repeats, the last occurrence wins.
        if (name.equals("ST")) {
          st = value;
        } else if (name.equals("LOCATION")) {
          location = value;
        } else if (name.equals("USN")) {
          usn = value;
        } else if (name.equals("SERVER")) {
          server = value;
        }
      }
    }
    // USN and SERVER are optional and default to "", but without ST there is no callback list to
    // pick, and without LOCATION no URL to pass.
    if (st == null || location == null) {
      return;
    }
    URL url;
    try {
      url = new URL(location);
    } catch (MalformedURLException e) {
      Log.w("SsdpManager", "Ignoring SSDP answer with LOCATION " + location);
      return;
    }
    // For example, USN "uuid:abc::urn:x" gives UDN "uuid:abc" and UUID "abc". A USN without "::"
    // is used whole, and an empty USN gives "" for both.
    int end = usn.indexOf("::");
    String udn = (end >= 0) ? usn.substring(0, end) : usn;
    String uuid = udn.toLowerCase(Locale.US).startsWith("uuid:") ? udn.substring(5) : udn;
    Object[] targets;
    // The list is copied under the lock and the callbacks are called outside it, so a callback may
    // add or remove registrations while the loop runs.
    synchronized (this) {
      ArrayList list = (ArrayList) callbacks.get(st);
      if (list == null) {
        return;
      }
      targets = list.toArray();
    }
    for (Object target : targets) {
      ((DeviceCallback) target).onDeviceFound(st, udn, uuid, "", url, server);
    }
  }
}
