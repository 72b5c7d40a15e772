package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Resource paths and loading, RMS records, the game font and its metrics, geometry, selection,
 * random numbers and small parsing helpers.
 */
public final class Utils {
   private static final String[] DIRS = {"scene", "ui", "tile", "sprite", "map", "script", "data"};
   private static final String[] EXTS = {".png", ".ani", ".bin", ".mid"};
   private static final Random random = new Random();
   private static Font font;
   /** height of one text line of the game font */
   public static int lineHeight;
   /** width of one wide (CJK) glyph of the game font */
   public static int unit;

   private Utils() {
   }

   /**
    * Kind 0..6 is the folder under /res/ (scene, ui, tile, sprite, map, script, data); ext 0..3 is
    * .png, .ani, .bin, .mid, and -1 none.
    */
   public static String buildPath(byte kind, String name, byte ext, boolean flag) {
      // kind and ext index the arrays, so a value out of range throws. The flag has no effect on
      // the path. E.g. kind 2, name "grass", ext 0 gives /res/tile/grass.png.
      return "/res/" + DIRS[kind] + "/" + name + (ext < 0 ? "" : EXTS[ext]);
   }

   public static String buildPath(byte kind, String name, byte ext) {
      return buildPath(kind, name, ext, false);
   }

   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (IOException e) {
         // A failed load becomes an unchecked exception whose message is the path.
         throw new RuntimeException(path);
      }
   }

   public static Image loadImage(String path, boolean flag) {
      return loadImage(path);
   }

   public static InputStream openResource(String path) {
      return Utils.class.getResourceAsStream(path);
   }

   /** The whole resource, or null when it is missing. */
   public static byte[] readBytes(String path, boolean flag) {
      InputStream in = openResource(path);
      if (in == null) {
         return null;
      }
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];
         int n;
         // read returns -1 at the end of the stream; a 0 also ends the loop.
         while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
         }
         in.close();
         return out.toByteArray();
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   public static DataInputStream openStream(byte[] data) {
      return new DataInputStream(new ByteArrayInputStream(data));
   }

   /** Nothing reads preloaded data while the config leaves loadResData off. */
   public static void preloadResource(String path) {
   }

   /** The record id of the store, or null when the store or the record is missing. */
   public static DataInputStream readRecord(String store, int id) {
      try {
         // false: a missing store is not created. It throws a RecordStoreException, and so does a
         // missing record id, and both give null.
         RecordStore rs = RecordStore.openRecordStore(store, false);
         try {
            return openStream(rs.getRecord(id));
         } finally {
            rs.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         return null;
      }
   }

   /** Adds empty records until the id exists, then sets it. */
   public static void writeRecord(byte[] data, String store, int id) {
      try {
         RecordStore rs = RecordStore.openRecordStore(store, true);
         // Record ids start at 1 and each add takes the next one, so empty records fill the gap
         // before setRecord. E.g. for a new store and id 3, records 1, 2 and 3 are added, then 3
         // is set.
         while (rs.getNextRecordID() <= id) {
            rs.addRecord(null, 0, 0);
         }
         rs.setRecord(id, data, 0, data.length);
         rs.closeRecordStore();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
   }

   /** The game font; sets lineHeight and unit from it. */
   public static Font loadFont() {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      lineHeight = font.getHeight();
      // The width of one CJK ideograph stands for every wide glyph.
      unit = font.charWidth('\u4e00');
      return font;
   }

   public static int textWidth(String text) {
      // font is null until loadFont has run.
      return font.stringWidth(text);
   }

   public static int charWidth(char ch) {
      return font.charWidth(ch);
   }

   /** Lines the text takes when wrapped at maxWidth, as Painter.drawWrappedTextLines wraps it. */
   public static int lineCount(ColoredText text, int maxWidth) {
      int length = text.length();
      int line = 0;
      int lineX = 0;
      for (int index = 0; index < length; ) {
         char ch = text.charAt(index);
         if (ch == '\n') {
            lineX = 0;
            ++line;
            ++index;
            continue;
         }
         lineX += charWidth(ch);
         if (++index >= length) {
            break;
         }
         char next = text.charAt(index);
         if (lineX <= maxWidth && lineX + charWidth(next) <= maxWidth || next == '\n') {
            continue;
         }
         lineX = 0;
         ++line;
      }
      return length == 0 ? 0 : line + 1;
   }

   public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Strict comparisons: rectangles that only touch edges do not intersect, and a zero width or
      // height never does.
      return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
   }

   public static boolean intersects(Rect r, int x, int y, int w, int h) {
      return intersects(r.x, r.y, r.width, r.height, x, y, w, h);
   }

   /** Dir 1 steps forward, any other dir back, wrapping within count. */
   public static int cycle(int index, int count, int dir) {
      // count must be above 0. E.g. index 0, count 4, dir -1 gives 3.
      return dir == 1 ? (index + 1) % count : (index - 1 + count) % count;
   }

   /** True with the chance pct out of 100. */
   public static boolean chance(int pct) {
      // pct 0 is never true; 100 or more is always true.
      return randomRange(0, 99) < pct;
   }

   /** A random number from min to max, both included. */
   public static int randomRange(int min, int max) {
      // max must not be below min. The remainder lies between -(n-1) and n-1, so its absolute
      // value lies in 0..n-1, where n is max-min+1.
      return min + Math.abs(random.nextInt() % (max - min + 1));
   }

   public static int pickRandom(int[] values) {
      // An empty array makes n zero, and the modulo throws ArithmeticException.
      return values[randomRange(0, values.length - 1)];
   }

   /**
    * exp 0 or below gives 1. Overflow wraps silently.
    */
   public static int power(int base, int exp) {
      int result = 1;
      for (int i = 0; i < exp; i++) {
         result *= base;
      }
      return result;
   }

   /** Decimal digits of |n|, 1 for 0. */
   public static int digitCount(int n) {
      int count = 1;
      // E.g. -250 gives 3.
      for (n = Math.abs(n) / 10; n > 0; n /= 10) {
         count++;
      }
      return count;
   }

   /** The part of width that cur fills of max, within 0..width. */
   public static int barWidth(int width, int max, int cur) {
      if (max <= 0) {
         return 0;
      }
      // E.g. width 40, max 200, cur 50 gives 10. A negative cur gives 0, and cur above max gives
      // the full width.
      return Math.max(0, Math.min(width, width * cur / max));
   }

   public static int[][] resize(int[][] rows, int extra) {
      // The old rows are shared, not copied; the extra rows start null.
      int[][] grown = new int[rows.length + extra][];
      System.arraycopy(rows, 0, grown, 0, rows.length);
      return grown;
   }

   /** Spreads a damage or healing amount by up to a tenth either way. */
   public static int scaleDamage(int amount) {
      // E.g. amount 50 gives 45 to 55, amount 5 gives 4 or 5, and amount 0 always gives 0.
      return randomRange(amount * 9 / 10, amount * 11 / 10);
   }

   public static String[] split(String text, char separator) {
      Vector parts = new Vector();
      int start = 0;
      // Empty parts are kept: "a,,b" gives "a", "", "b", and an empty text gives one empty part.
      for (int i; (i = text.indexOf(separator, start)) >= 0; start = i + 1) {
         parts.addElement(text.substring(start, i));
      }
      parts.addElement(text.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   public static int parseInt(String text) {
      return Integer.parseInt(text.trim());
   }

   /** "0x" followed by hex digits, e.g. an ARGB colour. */
   public static int parseHex(String text) {
      // Parsed as a long so that values above Integer.MAX_VALUE, such as 0xFF000000, fit. The cast
      // keeps the low 32 bits, a negative int. The first two characters are dropped unchecked.
      return (int) Long.parseLong(text.substring(2), 16);
   }

   /** The label of a new save: the date and time it was made. */
   public static String newSaveName() {
      Calendar c = Calendar.getInstance();
      // Calendar months count from 0, hence the +1. The form is year-MM-DD HH:MM.
      return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH))
            + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
   }

   private static String two(int n) {
      return n < 10 ? "0" + n : String.valueOf(n);
   }
}
