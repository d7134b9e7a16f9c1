package de.zalriza.android.laborapp.gui;

/**
 * Fired from onOpened only when the drawer changes from closed to open.
 */
public interface OnDrawerOpenListener {
    /**
     * Invoked when the drawer becomes opened.
     */
    public void onDrawerOpened();
}
