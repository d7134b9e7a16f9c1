/*
 * Drives SlidingDrawer animation frames: each MSG_ANIMATE message calls doAnimationStep on the
 * drawer. The drawer is held weakly, so a message arriving after it has been collected is dropped.
 * OFFSET_TOP and OFFSET_BOTTOM are sentinel positions that moveContent treats as snap to open and
 * snap to closed.
 */
package de.zalriza.android.laborapp.gui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DrawerHandler extends Handler {
	
	static final int MSG_ANIMATE = 1000;
	static final int OFFSET_TOP = -10001;
	static final int OFFSET_BOTTOM = -10002;
	
	WeakReference drawerRef;
	
	public DrawerHandler(SlidingDrawer drawer) {
		this.drawerRef = new WeakReference(drawer); 
	}
	
	@Override
	public void handleMessage(Message msg) {
		SlidingDrawer drawer = (SlidingDrawer) drawerRef.get();
		if (drawer != null) {
		    switch (msg.what) {
		       case MSG_ANIMATE:
		           drawer.doAnimationStep();
		           break;
		    }
		 }
	}
}
