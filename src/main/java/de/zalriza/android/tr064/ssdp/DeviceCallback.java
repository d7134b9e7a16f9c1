package de.zalriza.android.tr064.ssdp;

import java.net.URL;

/**
 * Callback that informs when a device in the network has been found.
 */
public interface DeviceCallback {

  /**
   * Called when a device has been found on the network.
   * 
   * @param deviceType The device type of the found device.
   * @param deviceUdn The device UDN.
   * @param deviceUuid The device UUID.
   * @param deviceFriendlyName The device friendly name.
   * @param location The URL of the device description.
   * @param serverInfoAll Additional server info.
   */
  void onDeviceFound(String deviceType, String deviceUdn, String deviceUuid, String deviceFriendlyName,
      URL location, String serverInfoAll);

}
