/*
 * Callback interface with one no-argument method, onAutoDial, for implementers to be notified
 * through.
 */
package de.zalriza.android.laborapp.gui;

    public interface AutoDialListener   
    {
        public void onAutoDial();
    }
