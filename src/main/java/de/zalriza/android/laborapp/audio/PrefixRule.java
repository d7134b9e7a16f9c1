/*
 * Pairs a label and code with phone number prefixes and measures which prefix a number begins
 * with.
 */
package de.zalriza.android.laborapp.audio;

class PrefixRule {
    public String label;
    public String[] prefixes;
    public String code;

    public PrefixRule(String label, String[] prefixes, String code) {
        this.label = label;
        this.prefixes = prefixes;
        this.code = code;
    }

    /**
     * Gives the first matching prefix's length, not the longest; zero if none match.
     */
    public int matchedPrefixLength(String phoneNumber) {
        int result = 0;
        for (String s : this.prefixes)
            if (phoneNumber.startsWith(s)) {
                result = s.length();
                break;
            }
        return result;
    }
}
