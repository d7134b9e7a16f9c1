/*
 * Plain holder for one call-list row: its position, the number, and cached name, label and type.
 */
package de.zalriza.android.laborapp.gui;

final class CallEntry {
	int position;
    String cachedNumberLabel;
    String number;
    String cachedName;
    int cachedNumberType;
}
