package de.zalriza.android.laborapp.gui;

/**
 * GENERAL uses the menu help title; FINDBOX uses the DialogUtils context string.
 */
public enum HelpTopic {
	GENERAL, FINDBOX;
}
