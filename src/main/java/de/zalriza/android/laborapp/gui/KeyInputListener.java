/*
 * Callback that receives one input character together with the keyPressed value.
 */
package de.zalriza.android.laborapp.gui;

    public interface KeyInputListener   
    {
        public void onKeyInput(char c, int keyPressed);
    }
