package de.zalriza.android.laborapp.gui;

/**
 * GENERAL uses the menu help title; FINDBOX uses the DialogFactory context string.
 */
public enum HelpTopic {
	GENERAL, FINDBOX;
}
