package de.zalriza.android.laborapp.gui;

/**
 * Marks an Activity as an implicite Intent sender.
 * The implementing class provides a static showIntent(Context) method,
 * which is looked up via reflection by the IntentClickListener.
 */
public interface IntentProvider {

}
