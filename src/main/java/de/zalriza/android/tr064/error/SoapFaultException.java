/*
 * Turns an HTTP response body holding a SOAP fault into an exception carrying the UPnP error code
 * and description. parseFault parses the body with a namespace-aware DOM parser and hands each
 * SOAP Fault element to parseFaultDetail, which fills one shared SoapFaultInfo. matchesElement and
 * getElementText do the node tests and text reads. A parse failure, or a body without an error
 * code, yields null rather than an exception.
 */
package de.zalriza.android.tr064.error;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapFaultException extends Tr064Exception {

  private static final long serialVersionUID = -5776510833030353384L;

  private static final String TAG = "SoapException";
  private static final String MSG_SOAP_ERROR = "UPnPError: ";
  private static final String NAMESPACE_SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
  private static final String NAMESPACE_UPNP_ERROR = "urn:dslforum-org:control-1-0";
  private static final String UPNP_ERROR_ELEM = "upnperror";

  private String mSoapError = null;

  public SoapFaultException(String soapError, String message) {
    super(message);
    mSoapError = soapError;
  }

  public String getSoapError() {
    return mSoapError;
  }

  /**
   * Returns null instead of throwing when the body cannot be read or parsed, or when no Fault
   * gives a code, so callers must check for null.
   */
  public static SoapFaultException parseFault(HttpEntity entity) {
    SoapFaultException fault = null;
    SoapFaultInfo parsedError = new SoapFaultInfo();
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // reject DTDs where the parser supports it
      try {
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException ignored) {
        // feature not supported by this parser
      }
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(entity.getContent());
      NodeList bodies = doc.getElementsByTagNameNS(NAMESPACE_SOAP_ENV, "Fault");
      // Stops at the first Fault that yields a non-empty code, so later Faults cannot overwrite
      // it.
      for (int i = 0; TextUtils.isEmpty(parsedError.errorCode) && i < bodies.getLength();) {
        parseFaultDetail(bodies.item(i), parsedError);
        i++;
      }
    }
    catch (Exception e) {
      Log.d(TAG, "No SOAP error code in HttpEntity", e);
      return fault;
    }
    if (!TextUtils.isEmpty(parsedError.errorCode)) {
      // A missing description falls back to the code, e.g. code 401 gives "UPnPError: 401".
      if (TextUtils.isEmpty(parsedError.errorDescription)) {
        parsedError.errorDescription = MSG_SOAP_ERROR + parsedError.errorCode;
      }
      fault = new SoapFaultException(parsedError.errorCode, parsedError.errorDescription);
    } else {
      Log.d(TAG, "No SOAP error code in HttpEntity");
    }
    return fault;
  }

  /**
   * Acts only when the Fault has a faultstring whose first text is exactly UPnPError and also has
   * a detail element; these two are matched by local name in any namespace.
   */
  private static void parseFaultDetail(Node root, SoapFaultInfo parsedError) {
    if (root != null) {
      NodeList nodez = root.getChildNodes();
      boolean isUpPnPError = false;
      Node detail = null;
      // Scanning ends once both the UPnPError marker and a detail element have been seen.
      for (int i = 0; (!isUpPnPError || detail == null) && i < nodez.getLength(); i++) {
        Node node = nodez.item(i);
        if (matchesElement(node, null, "faultstring")) {
          String fstring = getElementText(node);
          if ("UPnPError".equals(fstring)) {
            isUpPnPError = true;
          }
        } else if (matchesElement(node, null, "detail")) {
          detail = node;
        }
      }
      if (isUpPnPError && detail != null) {
        NodeList upe = detail.getChildNodes();
        for (int j = 0; j < upe.getLength(); j++) {
          Node upErrorNode = upe.item(j);
          // Names are compared case-insensitively, but the namespace must be the dslforum control
          // namespace.
          if (matchesElement(upErrorNode, NAMESPACE_UPNP_ERROR, UPNP_ERROR_ELEM)) {
            NodeList errorDetailElements = upErrorNode.getChildNodes();
            for (int k = 0; k < errorDetailElements.getLength(); k++) {
              Node detailNode = errorDetailElements.item(k);
              if (matchesElement(detailNode, NAMESPACE_UPNP_ERROR, "errorCode")) {
                parsedError.errorCode = getElementText(detailNode);
              } else if (matchesElement(detailNode, NAMESPACE_UPNP_ERROR, "errorDescription")) {
                parsedError.errorDescription = getElementText(detailNode);
              }
            }
            // A upnperror without a code drops any description it set, so that description is not
            // paired with a later element's code; the first element with a code ends the search.
            if (TextUtils.isEmpty(parsedError.errorCode)) {
              parsedError.errorDescription = null;
            } else {
              break;
            }
          }
        }
      }
    }
  }

  /**
   * An empty or null nsUri accepts any namespace; the local name is compared case-insensitively.
   */
  private static boolean matchesElement(Node node, String nsUri, String elementName) {
    return node.getNodeType() == Node.ELEMENT_NODE
      && (TextUtils.isEmpty(nsUri) || nsUri.equals(node.getNamespaceURI()))
      && elementName.toLowerCase(Locale.US).equals(node.getLocalName().toLowerCase(Locale.US));
  }

  /**
   * Returns the value of the first direct text child only, or an empty string when there is none.
   */
  private static String getElementText(Node node) {
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node charNode = list.item(i);
      if (charNode.getNodeType() == Node.TEXT_NODE) {
        return charNode.getNodeValue();
      }
    }
    return "";
  }

}
