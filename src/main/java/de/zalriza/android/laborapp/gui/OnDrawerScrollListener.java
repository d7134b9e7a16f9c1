package de.zalriza.android.laborapp.gui;

/**
 * Start and end are reported for drags and for the animated open and close calls.
 */
public interface OnDrawerScrollListener {
    /**
     * Invoked when scrolling of the drawer starts.
     */
    public void onScrollStart();

    /**
     * Invoked when scrolling of the drawer ends.
     * The drawer may still be in motion because of a fling.
     */
    public void onScrollEnd();
}
