package unnamed;

/**
 * Text whose characters each carry a colour. In the markup "<cRRGGBBtext>" the characters of
 * text take the colour RRGGBB; the tags themselves are not kept.
 */
public final class ColoredText {
   private final String message;
   private final StringBuffer chars = new StringBuffer();
   private int[] colors;

   public ColoredText(String text) {
      this(text, 0xffffff);
   }

   public ColoredText(String text, int color) {
      this.message = text;
      this.colors = new int[text.length()];
      int current = color;
      boolean tagged = false;
      for (int i = 0; i < text.length(); i++) {
         char ch = text.charAt(i);
         // A tag needs '<', 'c' and six hex digits, 8 characters from i. i += 7 plus the loop's
         // increment skips all of them. A shorter '<' stays as text.
         if (ch == '<' && i + 8 <= text.length() && text.charAt(i + 1) == 'c') {
            current = Integer.parseInt(text.substring(i + 2, i + 8), 16);
            tagged = true;
            i += 7;
         } else if (ch == '>' && tagged) {
            current = color;
            tagged = false;
         } else {
            // Colours are indexed by kept characters. The array has the raw text's length, so
            // entries past length() go unused.
            this.colors[this.chars.length()] = current;
            this.chars.append(ch);
         }
      }
   }

   public int length() {
      return this.chars.length();
   }

   public char charAt(int index) {
      return this.chars.charAt(index);
   }

   public int colorAt(int index) {
      return this.colors[index];
   }

   /** Width in pixels of the whole text on one line. */
   public int width() {
      int w = 0;
      for (int i = 0; i < this.chars.length(); i++) {
         w += Utils.charWidth(this.chars.charAt(i));
      }
      return w;
   }

   /** The text as given, markup included. */
   public String getMessage() {
      return this.message;
   }
}
