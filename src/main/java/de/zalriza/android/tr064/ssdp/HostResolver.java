package de.zalriza.android.tr064.ssdp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolver for hostnames during discovery.
 * <p>
 * Can for example return IP address for one of the known DNS host names found in the device's UPnP/SSDP response.
 */
public interface HostResolver {

  /**
   * Resolves the IP address for the given {@code hostName}.
   * 
   * @param hostName The device host name to resolve.
   * @return The resolved host address for the given device host name.
   * @throws UnknownHostException Thrown in case the requested {@code hostName} could not be resolved.
   */
  InetAddress resolve(String hostName) throws UnknownHostException;

}
