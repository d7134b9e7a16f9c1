package de.zalriza.android.tr064.capability;

/**
 * The {@code CallListField} enum defines the possible fields of a valid call list entry.
 */
enum CallListField {
	/**
	 * Each constant names one field that a call list entry may carry.
	 */
	TYPE, ID, CALLER, CALLED, NAME, NUMBERTYPE, DEVICE, DATE, DURATION, COUNT, PATH, PORT
}
