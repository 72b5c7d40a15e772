package com;

import javax.microedition.midlet.MIDlet;

/** A MIDlet that does nothing: it gives rule tests the emulator's device without the game. */
public class IdleMIDlet extends MIDlet {
   /**
    * Each lifecycle call is left empty, so no game code runs while the tests use the device.
    */
   protected void startApp() {
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}
