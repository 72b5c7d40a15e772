package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS payment SDK, which cannot be had: no message is sent and every purchase
 * answers unpaid. Only a test's own call to setPaid makes it answer paid.
 */
public final class Billing {
   private static boolean paid;

   private Billing() {
   }

   /** For tests only. */
   public static void setPaid(boolean value) {
      paid = value;
   }

   public static boolean send(MIDlet midlet, Displayable screen, String message, String appId, String channelId, String productCode, String count, int amount) {
      return paid;
   }

   /** Keeps nothing. */
   public static void record(String productCode, int state) {
   }
}
