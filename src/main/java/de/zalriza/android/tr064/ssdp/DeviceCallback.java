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
   * @param deviceUrn The device URN.
   * @param deviceUuid The device UUID.
   * @param deviceFriendlyName The device friendly name.
   * @param ipAddress The IP address of the device.
   * @param serverInfoAll Additional server info.
   */
  void onDeviceFound(String deviceType, String deviceUrn, String deviceUuid, String deviceFriendlyName,
      URL ipAddress, String serverInfoAll);

}
