package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's global state: screen size, the config from /res/config.txt, the session values that
 * scripts read and the save record carries, the UI resources and the name tables.
 */
public final class GameState2 {
   public static final int screenWidth = 240;
   public static final int screenHeight = 320;
   /**
    * 120 and 160 for the 240 x 320 screen.
    */
   public static final int centerX = screenWidth / 2;
   public static final int centerY = screenHeight / 2;

   public static MIDlet midlet;
   public static Displayable currentScreen;
   /** loading percentage */
   public static int loadPercent;

   /** current map id ("map") */
   public static int mapId;
   /** the lead hero of a new game: the map figure with this id */
   private static final byte FIRST_LEAD = 50;
   /** lead hero id ("lead") */
   public static byte leadId = FIRST_LEAD;
   /** gold ("gold") */
   public static int gold;
   /** last dialog choice ("select") */
   public static int lastChoice;
   /** current story hint id */
   public static int hintId;
   public static int level;
   public static byte difficulty;
   public static boolean soundEnabled;
   /** set while a battle runs */
   public static boolean inBattle;

   private static final Hashtable config = new Hashtable();
   private static final Vector selectedIds = new Vector();
   private static String[] textNames = new String[0];
   private static String[] numberNames = new String[0];

   private GameState2() {
   }

   public static void setLoadPercent(int value) {
      loadPercent = value;
   }

   /**
    * Reads /res/config.txt: one key=value a line, UTF-8; lines without '=' are skipped.
    */
   public static void loadConfig() {
      try {
         InputStream in = Utils.openResource("/res/config.txt");
         StringBuffer buf = new StringBuffer();
         byte[] chunk = new byte[256];
         int n;
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         // The whole file is gathered before decoding, so a UTF-8 character split across two
         // chunks still decodes whole.
         while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
         }
         in.close();
         // The added newline ends the last line like the others, so that line is not lost.
         String text = new String(out.toByteArray(), "UTF-8") + "\n";
         for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\n') {
               buf.append(c);
               continue;
            }
            // trim also drops the '\r' of CRLF line ends.
            String line = buf.toString().trim();
            buf.setLength(0);
            int eq = line.indexOf('=');
            // eq > 0 also skips lines that start with '='. A repeated key keeps its last value.
            if (eq > 0) {
               putConfigString(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /** The value as an int, 0 when the key is absent. */
   public static int getConfigInt(String key) {
      String value = (String) config.get(key);
      // A value that is not a decimal int throws NumberFormatException.
      return value == null ? 0 : Integer.parseInt(value);
   }

   /** Whether the flag is set to true. */
   public static boolean hasConfigKey(String key) {
      // An exact, case-sensitive match of "true". Any other value reads false.
      return "true".equals(config.get(key));
   }

   public static void putConfigString(String key, String value) {
      config.put(key, value);
   }

   /** The ui image name. */
   public static Image loadImage(String name) {
      return Utils.loadImage(Utils.buildPath((byte) 1, name, (byte) 0));
   }

   /** The data of the ui image name, ext 1 being its frame data. */
   public static byte[] loadBytes(String name, byte ext) {
      return Utils.readBytes(Utils.buildPath((byte) 1, name, ext), false);
   }

   /** Clears the session values for a new game. */
   public static void reset() {
      mapId = 0;
      // config, the name tables and loadPercent are left as they are.
      leadId = FIRST_LEAD;
      gold = 0;
      lastChoice = 0;
      hintId = 0;
      level = 0;
      difficulty = 0;
      soundEnabled = false;
      inBattle = false;
      selectedIds.removeAllElements();
   }

   /** The session values in the game save; loadState reads them in the same order. */
   public static void saveState(DataOutputStream out) throws IOException {
      // int map, byte lead, four ints, byte difficulty, boolean sound: 23 bytes. inBattle and the
      // pending notices are not saved.
      out.writeInt(mapId);
      out.writeByte(leadId);
      out.writeInt(gold);
      out.writeInt(lastChoice);
      out.writeInt(hintId);
      out.writeInt(level);
      out.writeByte(difficulty);
      out.writeBoolean(soundEnabled);
   }

   public static void loadState(DataInputStream in) throws IOException {
      mapId = in.readInt();
      leadId = in.readByte();
      gold = in.readInt();
      lastChoice = in.readInt();
      hintId = in.readInt();
      level = in.readInt();
      difficulty = in.readByte();
      soundEnabled = in.readBoolean();
   }

   /** A name table: short count, then one UTF string each. */
   private static String[] readNames(String path) {
      try {
         DataInputStream in = Utils.openStream(Utils.readBytes(path, false));
         // On a read failure the table is empty, so every later lookup throws.
         String[] names = new String[in.readShort()];
         for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
         }
         in.close();
         return names;
      } catch (IOException e) {
         e.printStackTrace();
         return new String[0];
      }
   }

   public static void loadTextNames(String path) {
      textNames = readNames(path);
   }

   public static String textName(int id) {
      // An id outside the table throws ArrayIndexOutOfBoundsException.
      return textNames[id];
   }

   public static void loadNumberNames(String path) {
      numberNames = readNames(path);
   }

   public static String numberName(int id) {
      return numberNames[id];
   }

   /** Ids of pending notices (1: documents updated). */
   public static int[] getSelectedIds() {
      int[] ids = new int[selectedIds.size()];
      for (int i = 0; i < ids.length; i++) {
         ids[i] = ((Integer) selectedIds.elementAt(i)).intValue();
      }
      return ids;
   }

   public static void addSelectedId(int id) {
      // Integer compares by value, so each id is held once.
      if (!selectedIds.contains(new Integer(id))) {
         selectedIds.addElement(new Integer(id));
      }
   }

   public static void removeSelectedId(int id) {
      // An id not held is ignored.
      selectedIds.removeElement(new Integer(id));
   }
}
