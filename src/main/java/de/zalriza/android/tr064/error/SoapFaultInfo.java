/*
 * Mutable holder that parseFaultDetail fills with a fault's UPnP error code and description.
 */
package de.zalriza.android.tr064.error;

class SoapFaultInfo {

  String errorCode = null;
  String errorDescription = null;

}
