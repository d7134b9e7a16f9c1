/*
 * Runnable that holds one ComErrorMessage from construction and, when run, passes it to the app's
 * showComError.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.service.ComErrorMessage;

class ComErrorReporter implements Runnable {
   ComErrorReporter(ConnectionHandler holder, ComErrorMessage error) {
      this.holder = holder;
      this.message = error;
   }

   @Override
   public void run() {
      this.holder.app.showComError(this.message);
   }
   private final ComErrorMessage message;
   final ConnectionHandler holder;
}
