/*
 * Answers device-specific questions from the model string, the manufacturer and the API level in
 * Build. Each method is a fixed list of matches, and no state is kept. Loading the class logs
 * those three values once through the static initializer. Several predicates build on isGalaxyS,
 * isGalaxy5 and isLegacyDevice, so changing one of those changes every method that calls it.
 */
package de.zalriza.android.laborapp.audio;

import android.os.Build;
import android.util.Log;

public class BuildHelper {
    static {
        logDeviceInfo();
    }
    public static void logDeviceInfo() {
        Log.d(BuildHelper.class.getSimpleName(), String.format("Manufacturer: \"%s\", Model: \"%s\", SDK: %d", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT));
    }

    /**
     * Below level 9 every device counts as legacy, and from level 11 none does. At levels 9 and
     * 10, only the three listed models are excluded.
     */
    public static boolean isLegacyDevice() {
        if (Build.VERSION.SDK_INT < 9) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= 11) {
            return false;
        }
        if (Build.MODEL.equals("Nexus One")) {
            return false;
        }
        if (Build.MODEL.equals("Nexus S")) {
            return false;
        }
        if (Build.MODEL.equals("MB860")) {
            return false;
        }
        return true;
    }

    /**
     * isLegacyDevice excludes three of these models at levels 9 and 10, so those three can match
     * here only below level 9.
     */
    public static boolean needsDimOnly() {
        return isLegacyDevice() && (Build.MODEL.startsWith("HTC ") || Build.MANUFACTURER.equalsIgnoreCase("HTC") || Build.MODEL.equals("Nexus One") || Build.MODEL.equals("Archos5") || Build.MODEL.equals("Dell Streak") || Build.MODEL.equals("Nexus S") || Build.MODEL.equals("MB860") || Build.MODEL.equals("U8510"));
    }

    public static boolean isAlwaysSupported() {
        return true;
    }

    public static boolean isGalaxyS() {
        return Build.MODEL.equals("GT-I9000");
    }

    public static boolean isGalaxy5() {
        return Build.MODEL.equals("GT-I5800");
    }

    public static boolean hasKnownModelQuirk() {
        return isGalaxy5() || isGalaxyS() || Build.MODEL.equals("GT-I5700") || Build.MODEL.equals("GT-I5500") || Build.MODEL.equals("Galaxy") || Build.MODEL.equals("GT-P1000") || Build.MODEL.equals("Desire HD") || Build.MODEL.equals("Desire Z") || Build.MODEL.equals("HTC Vision");
    }

    private static boolean isGalaxySOld() {
        return isGalaxyS() && Build.VERSION.SDK_INT < 8;
    }

    private static boolean isGalaxySModern() {
        return isGalaxyS() && Build.VERSION.SDK_INT >= 8;
    }

    public static boolean isNotSmartPad() {
        return !Build.MODEL.equals("smartpad");
    }

    /**
     * False for the model rejected by isNotSmartPad, for the two listed models, and for the
     * isGalaxyS model from level 8 on.
     */
    public static boolean isDefaultEnabled() {
        return isNotSmartPad() && !Build.MODEL.equals("LT30p") && !Build.MODEL.equals("HTC One X") && !isGalaxySModern();
    }

    public static boolean isGalaxySLegacy() {
        return isGalaxySOld();
    }

    public static boolean isAlwaysTrue() {
        return true;
    }

    /**
     * False for the isGalaxy5 model and for the isGalaxyS model at levels 8 and 9; true for any
     * other device.
     */
    public static boolean isNotGalaxy5() {
        if (isGalaxy5()) {
            return false;
        }
        return !isGalaxyS() || Build.VERSION.SDK_INT != 8 && Build.VERSION.SDK_INT != 9;
    }

    /**
     * isNotGalaxy5 is false for the isGalaxyS model at levels 8 and 9. So this holds only for that
     * model below level 8, the same devices as isGalaxySLegacy.
     */
    public static boolean isGalaxySEarly() {
        return isNotGalaxy5() && isGalaxyS() && Build.VERSION.SDK_INT <= 9;
    }

    public static boolean isGalaxyS4Family() {
        return isGalaxyS() || Build.MODEL.equals("GT-I9505");
    }

    public static boolean isLegacyEchoDevice() {
        return isGalaxySOld() || Build.MODEL.equals("LG-P500") || Build.MODEL.equals("ZTE-BLADE");
    }

    /**
     * Branches are checked in order, and the first match wins. The last branch gives 165 only when
     * both the manufacturer and the model match its pair; any other unlisted device gets 100.
     */
    public static int getDefaultMicVolume() {
        int result;
        if (isGalaxyS()) {
            result = 45;
        } else if (Build.MODEL.equals("GT-I5500") || Build.MODEL.equals("GT-I9100") || Build.MODEL.equals("GT-I9300") || Build.MODEL.equals("X10i") || Build.MODEL.equals("E10i") || Build.MODEL.equals("MotoMB511")) {
            result = 200;
        } else if (Build.MODEL.equals("E15i")) {
            result = 180;
        } else if (Build.MODEL.equals("HTC Magic")) {
            result = 170;
        } else if (Build.MODEL.equals("Desire Z") || Build.MODEL.equals("HTC Vision") || Build.MODEL.equals("HTC Desire")) {
            result = 165;
        } else if (Build.MODEL.equals("Desire HD") || Build.MODEL.equals("HTC Hero") || Build.MODEL.equals("LG-P880")) {
            result = 50;
        } else if (Build.MODEL.equals("LG-P970") || Build.MODEL.equals("LG-P990")) {
            result = 225;
        } else if (Build.MODEL.equals("MT15i")) {
            result = 95;
        } else if (Build.MODEL.equals("XT910")) {
            result = 65;
        } else if (Build.MODEL.equals("LT18i")) {
            result = 85;
        } else if (Build.MODEL.equals("LT26i")) {
            result = 150;
        } else if (Build.MODEL.equals("GT-S5360") || Build.MODEL.equals("GT-S5363") || Build.MODEL.equals("GT-I8160P")) {
            result = 250;
        } else if (!Build.MANUFACTURER.equals("Sony") || !Build.MODEL.equals("C6603")) {
            result = 100;
        } else {
            result = 165;
        }
        return result;
    }

    /**
     * True at levels 18 and 19 on any device, and at any level for devices matching the
     * manufacturer test also used in needsDimOnly.
     */
    public static boolean needsWorkaround() {
        return Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT <= 19 || Build.MODEL.startsWith("HTC ") || Build.MANUFACTURER.equalsIgnoreCase("HTC");
    }

    public static boolean needsMic44() {
        return Build.MODEL.equals("Archos5") || Build.MODEL.equals("GT-S5360") || Build.MODEL.equals("GT-S5363") || Build.MODEL.equals("GT-S6102") || Build.MODEL.equals("GT-S6802") || Build.MODEL.equals("GT-S5300");
    }
}
