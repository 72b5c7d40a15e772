package com;

import unnamed.GameState2;

/**
 * Starts the MIDlet in MicroEmulator's headless mode inside the test's JVM and plays it the way a
 * player does: keys pressed and released on the canvas, frames left to run.
 */
public final class GameDriver {
   /** The phone's key codes. */
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_A = -6, SOFT_B = -7;
   /**
    * Character codes, positive, unlike the negative game keys above.
    */
   public static final int KEY_1 = '1', KEY_3 = '3', KEY_5 = '5', KEY_7 = '7', STAR = '*';
   public static GameCanvas canvas;

   /** Starts the game and waits until its canvas runs. */
   public static void start() {
      run("com.MainMIDlet");
      waitFor(new Condition() {
         public boolean holds() {
            return GameState2.currentScreen != null;
         }
      }, 20000);
      canvas = (GameCanvas) GameState2.currentScreen;
   }

   /** The emulator's device (images, fonts, records) without the game, and the game's font. */
   public static void startDevice() {
      run("com.IdleMIDlet");
      waitFor(new Condition() {
         public boolean holds() {
            return org.microemu.MIDletBridge.getCurrentMIDlet() instanceof IdleMIDlet;
         }
      }, 20000);
      // Loads the config that frames() reads for the tick, and the font the text metrics need.
      GameState2.loadConfig();
      unnamed.Utils.loadFont();
   }

   private static void run(final String midlet) {
      Thread emulator = new Thread() {
         public void run() {
            // Headless, with a 240x320 screen. The system class loader runs the MIDlet in the
            // test's classes, so the static fields read here are the game's own.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", midlet});
         }
      };
      // A daemon thread, so the emulator never keeps the JVM alive after the tests.
      emulator.setDaemon(true);
      emulator.start();
   }

   public interface Condition {
      boolean holds();
   }

   /** Waits for the condition; false if it did not hold within timeoutMs. */
   public static boolean waitFor(Condition condition, long timeoutMs) {
      long end = System.currentTimeMillis() + timeoutMs;
      while (!condition.holds()) {
         // Polled every 20 ms, so the wait can run slightly past the timeout.
         if (System.currentTimeMillis() > end) {
            return false;
         }
         sleep(20);
      }
      return true;
   }

   /** Waits until the view on top of the game's stack is of the class and takes input. */
   public static boolean waitForTop(final Class type, long timeoutMs) {
      return waitFor(new Condition() {
         public boolean holds() {
            // inputWait means the canvas is waiting for input, not busy with a transition.
            return type.isInstance(top()) && top().isActive() && GameCanvas.inputWait;
         }
      }, timeoutMs);
   }

   public static GameView top() {
      GameManager manager = GameCanvas.sceneManager;
      // null until the game's manager exists.
      return manager == null ? null : manager.peekState();
   }

   /** Presses and releases a key, letting frames run while it is down and after. */
   public static void press(int keyCode) {
      canvas.keyPressed(keyCode);
      // Frames between down and up let the game see the key held; a release straight after the
      // press could go unseen.
      frames(3);
      canvas.keyReleased(keyCode);
      frames(3);
   }

   /** Holds a key down for n frames. */
   public static void hold(int keyCode, int n) {
      canvas.keyPressed(keyCode);
      frames(n);
      canvas.keyReleased(keyCode);
      frames(2);
   }

   /** A field of the game's, private ones too. */
   public static Object field(Class type, Object target, String name) {
      try {
         // Only fields declared by type itself, not inherited ones. A null target reads a static
         // field.
         java.lang.reflect.Field f = type.getDeclaredField(name);
         f.setAccessible(true);
         return f.get(target);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /** Starts the game, answers the sound question with B and waits for the title's entries. */
   public static void toTitle() {
      start();
      waitForTop(MenuScreen.class, 20000);
      press(SOFT_B);
      waitFor(new Condition() {
         public boolean holds() {
            return ((Integer) field(MenuScreen.class, null, "mode")).intValue() == 1;
         }
      }, 5000);
   }

   /** A new game from the title, up to the first map with the opening's speech closed. */
   public static void newGame() {
      toTitle();
      press(FIRE);
      waitForTop(unnamed.PopupWindow.class, 20000);
      press(SOFT_A);
      waitForTop(unnamed.GameScreen.class, 20000);
   }

   /** Talks to the NPC in front of the hero and picks the entry at index on its panel. */
   public static void talkEntry(int index) {
      press(FIRE);
      if (!waitForTop(unnamed.ItemPanel2.class, 3000)) {
         throw new AssertionError("no talk panel");
      }
      for (int i = 0; i < index; i++) {
         press(DOWN);
      }
      press(FIRE);
   }

   public static int heroX() {
      return GameManager.mainHero.getWidth();
   }

   public static int heroY() {
      return GameManager.mainHero.getHeight();
   }

   /** Holds a key down until the condition holds (at most timeoutMs). */
   public static boolean holdUntil(int keyCode, Condition condition, long timeoutMs) {
      canvas.keyPressed(keyCode);
      boolean held = waitFor(condition, timeoutMs);
      canvas.keyReleased(keyCode);
      frames(2);
      return held;
   }

   /** Holds a key down until the hero stops moving. */
   public static void walkToStop(int keyCode) {
      canvas.keyPressed(keyCode);
      int x, y;
      do {
         x = heroX();
         y = heroY();
         frames(4);
      } while (x != heroX() || y != heroY());
      canvas.keyReleased(keyCode);
      frames(2);
   }

   /** Holds a key down until the hero passes x (dx 1: rightwards, -1: leftwards). */
   public static void walkPastX(int keyCode, final int x, final int dx) {
      holdUntil(keyCode, new Condition() {
         public boolean holds() {
            // dx flips the comparison. E.g. dx -1 and x 100 holds once heroX is 100 or less.
            return heroX() * dx >= x * dx;
         }
      }, 10000);
   }

   /** Waits until the game is on map id, its screen taking input. */
   public static boolean waitForMap(final int id) {
      return waitFor(new Condition() {
         public boolean holds() {
            return GameState2.mapId == id;
         }
      }, 10000) && waitForTop(unnamed.GameScreen.class, 20000);
   }

   public static void frames(int n) {
      // At least 20 ms per frame, even when the configured tick is smaller.
      sleep(n * Math.max(20, GameState2.getConfigInt("tick")));
   }

   private static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }
}
