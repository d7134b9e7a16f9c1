package de.zalriza.android.tr064.ssdp;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * Class for discovering UPnP devices over the network.
 * <p>
 * <em>Important:</em> Calling {@link #discover(Context, int, ArrayList, DiscoveryListener)} will block for the given
 * {@code timeoutMillis}. It is not recommended to call it from an UI-thread.
 */
public class SsdpDiscovery {

  private static final String DSLFORUM_DEVICE_IGD_1 = "urn:dslforum-org:device:InternetGatewayDevice:1";

  private static final String UPNP_DEVICE_IGD_1 = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";

  // M-SEARCH destination: setting "ssdp_target", by default the SSDP multicast group.
  private static String searchTarget = "239.255.255.250";

  /**
   * Sets the {@link HostResolver} to be used during device discovery.
   */
  public static void setHostResolver(HostResolver hostResolver) {
    SsdpManager.getInstance().setHostResolver(hostResolver);
  }

  /**
   * Discovers devices on the network. Multicast must be allowed.
   * 
   * @param context The Android {@link Context}.
   * @param timeoutMillis Time in milliseconds to search the network, i.e. how long to block for.
   * @param sourceAddresses The local {@link InetAddress addresses} to send the search requests from.
   * @param listener The object that will get notified about devices found.
   * @throws IOException Thrown if an error occurs when sending the search broadgast.
   */
  public static void discover(Context context, int timeoutMillis, ArrayList sourceAddresses, DiscoveryListener listener)
      throws IOException {
    searchTarget = PreferenceManager.getDefaultSharedPreferences(context).getString("ssdp_target", "239.255.255.250");
    // Fixed values: TTL 4 limits multicast hops, and MX 5 is the number of seconds a device may
    // wait before answering.
    searchDevices(timeoutMillis, 4, 5, context, sourceAddresses, listener);
  }

  private static void searchDevices(int timeoutMillis, int timeToLive, int maxWait, Context context,
      ArrayList sourceAddresses, DiscoveryListener listener) throws IOException {
    // dslforum device
    DslforumDeviceCallback dslDevices = new DslforumDeviceCallback(listener);
    // upnp device
    UpnpDeviceCallback upnpDevices = new UpnpDeviceCallback(listener);
    // register as devicefinder
    SsdpManager.getInstance().addDeviceCallback(dslDevices, DSLFORUM_DEVICE_IGD_1);
    SsdpManager.getInstance().addDeviceCallback(upnpDevices, UPNP_DEVICE_IGD_1);
    // send search requests; a failed send still unregisters the callbacks below
    try {
      if (sourceAddresses.size() > 0) {
        int duration = 0;
        // Both searches are resent from every source address every 500 ms until the timeout, e.g.
        // 1200 ms sends three rounds, sleeping 500, 500 and 200 ms. A timeout of zero or less sends
        // nothing.
        while (duration < timeoutMillis) {
          // Any element that is not an InetAddress throws ClassCastException here.
          for (InetAddress sourceAddress : (ArrayList<InetAddress>) sourceAddresses) {
            // dslforum devices
            sendSearch(sourceAddress, timeToLive, maxWait, DSLFORUM_DEVICE_IGD_1);
            // upnp devices
            sendSearch(sourceAddress, timeToLive, maxWait, UPNP_DEVICE_IGD_1);
          }
          int maxSleep = timeoutMillis - duration;
          int sleepTime = maxSleep > 500 ? 500 : maxSleep;
          try {
            // An interrupt is swallowed and clears the flag. The full slice still counts toward
            // duration, so the loop ends on schedule.
            Thread.sleep(sleepTime);
          } catch (InterruptedException e) {
            // suppress interrupted
          }
          duration += sleepTime;
        }
      }
    } finally {
      // unregister devicefinder
      SsdpManager.getInstance().removeDeviceCallback(dslDevices, DSLFORUM_DEVICE_IGD_1);
      SsdpManager.getInstance().removeDeviceCallback(upnpDevices, UPNP_DEVICE_IGD_1);
    }
  }

  public static void sendSearch(InetAddress sourceAddress, int timeToLive, int maxWait, String serviceDescription)
      throws IOException {
    // The SSDP port every M-SEARCH is sent to, at the configured target address.
    InetSocketAddress searchDst = new InetSocketAddress(SsdpManager.getInstance().resolveHost(searchTarget), 1900); // target address
                                               // and port
    // build up a M-SEARCH request
    StringBuffer stringBuffer = new StringBuffer();
    // Every header line ends with CRLF, and the empty line after ST ends the request. ST picks
    // which device type should answer.
    stringBuffer.append("M-SEARCH * HTTP/1.1\r\n");
    stringBuffer.append("HOST: 239.255.255.250:" + Integer.toString(1900) + "\r\n");
    stringBuffer.append("MAN: \"ssdp:discover\"\r\n");
    stringBuffer.append("MX: ")
      .append(maxWait)
      .append("\r\n");
    stringBuffer.append("ST: ")
      .append(serviceDescription)
      .append("\r\n")
      .append("\r\n");
    // transfer the message into a udp datagram
    byte[] message = stringBuffer.toString().getBytes();
    DatagramPacket searchRequest = new DatagramPacket(message, message.length, searchDst);
    // sent from the source address through SsdpManager's socket on the callback port 1901, so the
    // answers reach the socket that reads them
    SsdpManager.getInstance().send(searchRequest, sourceAddress, timeToLive);
  }

}
