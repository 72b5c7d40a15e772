package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS payment SDK, which cannot be had: no message is sent and every purchase
 * answers unpaid.
 */
public final class Billing {
   private Billing() {
   }

   public static boolean send(MIDlet midlet, Displayable screen, String message, String appId, String channelId, String productCode, String count, int amount) {
      return false;
   }

   /** Keeps nothing. */
   public static void record(String productCode, int state) {
   }
}
