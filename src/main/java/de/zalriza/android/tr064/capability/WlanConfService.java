/*
 * Derives up to four WLAN configuration features from fourteen named actions, and also reads the
 * allowed minimum and maximum of the X_AVM-DE_SignalStrength state variable while the service
 * description is parsed. The constructor registers the action names, whose order fixes the index
 * groups getState reads. The parse callbacks track whether the current state variable is the
 * signal strength one and collect its range text, which the getters expose once parsing is done.
 * The extra features are only added when the ten basic actions are all supported.
 */
package de.zalriza.android.tr064.capability;

import org.xml.sax.Attributes;

import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;

public class WlanConfService extends ServiceProbe {

    @Override
    public boolean isSupported(Tr064Capabilities capabilities) {
        return (capabilities.has(Feature.WLAN_CONF)
                || capabilities.has(Feature.WLAN_CONF_SPECIFIC)
                || capabilities.has(Feature.WLAN_CONF_HYBRID)
                || capabilities.has(Feature.WLAN_CONF_EXT));
    }

    // parser state for reading the allowed value range of the signal strength state variable
    private boolean readingName = false;
    /**
     * Collects the text of the current name element, which may arrive in several chunks.
     */
    private String nameText = "";
    /**
     * Set once the current state variable's name matches, and cleared when that variable closes or
     * a new one starts.
     */
    private boolean signalStrengthFound = false;

    private String minText = "";
    private String maxText = "";

    /**
     * Keep the last non-empty range found; they stay empty when no signal strength variable or
     * range is present.
     */
    private String minValue = "";
    private String maxValue = "";

    public WlanConfService() {
        setActionNames(new String[]{
                "SetBeaconType",
                "SetSecurityKeys",
                "SetSSID",
                "SetEnable",
                "GetInfo",
                "GetSecurityKeys",
                "GetSSID",
                "GetBSSID",
                "GetTotalAssociations",
                "GetGenericAssociatedDeviceInfo",
                "GetSpecificAssociatedDeviceInfo",
                "X_AVM-DE_SetWLANHybridMode",
                "X_AVM-DE_GetWLANHybridMode",
                "X_AVM-DE_GetWLANExtInfo"
        });
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    @Override
    public Tr064Capabilities getState() {
        boolean allSupported = true;
        // Indices 0 to 9 are the basic set and must all be supported before any feature is
        // reported.
        for (int i = 0; allSupported && (i < 10); ++i) {
            allSupported = actions[i].supported;
        }
        Tr064Capabilities capabilities;
        if (allSupported) {
            capabilities = new Tr064Capabilities(Feature.WLAN_CONF);
            // Index 10 is GetSpecificAssociatedDeviceInfo; it counts only when its argument list
            // names both the speed and signal strength arguments, and a null list is skipped.
            if (actions[10].supported) {
                if (actions[10].arguments != null) {
                    if (actions[10].arguments.contains("NewX_AVM-DE_Speed")) {
                        if (actions[10].arguments.contains("NewX_AVM-DE_SignalStrength")) {
                            capabilities.add(Feature.WLAN_CONF_SPECIFIC);
                        }
                    }
                }
            }
            boolean hybridMode = true;
            // Indices 11 and 12 are the two hybrid mode actions; both are needed.
            for (int i = 11; hybridMode && (i < 13); ++i) {
                hybridMode = actions[i].supported;
            }
            if (hybridMode) {
                capabilities.add(Feature.WLAN_CONF_HYBRID);
            }
            boolean extendedFeatures = true;
            // Runs from 13 to the end, which with the current list is only
            // X_AVM-DE_GetWLANExtInfo.
            for (int i = 13; extendedFeatures && (i < actions.length); ++i) {
                extendedFeatures = actions[i].supported;
            }
            if (extendedFeatures) {
                capabilities.add(Feature.WLAN_CONF_EXT);
            }
        } else {
            capabilities = Tr064Capabilities.EMPTY;
        }
        return capabilities;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
        super.startElement(namespaceURI, localName, qName, attributes);
        // Each new state variable resets the match flag and range text, so a range from an earlier
        // variable cannot leak into this one.
        if (this.getPath().equalsIgnoreCase("/scpd/serviceStateTable/stateVariable")) {
            signalStrengthFound = false;
            minText = "";
            maxText = "";
        } else if (this.getPath().equalsIgnoreCase("/scpd/serviceStateTable/stateVariable/name")) {
            readingName = true;
            nameText = "";
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // The name element holds only text, so the next end after its start closes it.
        if (readingName) {
            readingName = false;
            if (nameText.equalsIgnoreCase("X_AVM-DE_SignalStrength")) {
                signalStrengthFound = true;
            }
        } else if (signalStrengthFound && this.getPath().equalsIgnoreCase("/scpd/serviceStateTable/stateVariable")) {
            signalStrengthFound = false;
            // An empty minimum or maximum leaves any earlier stored value in place.
            if (minText.length() > 0) {
                minValue = minText;
            }
            if (maxText.length() > 0) {
                maxValue = maxText;
            }
        }
        // Called last so the path checks above still see the element being closed.
        super.endElement(namespaceURI, localName, qName);
    }

    @Override
    public void characters(char ch[], int start, int length) {
        super.characters(ch, start, length);
        String s = new String(ch, start, length);
        // Text is appended, not assigned, because the parser may split one element's content
        // across several calls.
        if (s != null && s.length() > 0) {
            if (readingName) {
                nameText += s;
            } else if (this.getPath().equalsIgnoreCase("/scpd/serviceStateTable/stateVariable/allowedValueRange/minimum")) {
                minText += s;
            } else if (this.getPath().equalsIgnoreCase("/scpd/serviceStateTable/stateVariable/allowedValueRange/maximum")) {
                maxText += s;
            }
        }
    }
}
