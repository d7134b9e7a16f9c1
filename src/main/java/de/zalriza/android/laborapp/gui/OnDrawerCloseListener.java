package de.zalriza.android.laborapp.gui;

/**
 * Fired from onClosed only when the drawer changes from open to closed.
 */
public interface OnDrawerCloseListener {
    /**
     * Invoked when the drawer becomes closed.
     */
    public void onDrawerClosed();
}
