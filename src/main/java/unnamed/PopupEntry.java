package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One speech popup: a portrait, the text, and the frames it stays before it closes by itself
 * (0 or less: until a key).
 */
public final class PopupEntry {
   public Image image;
   /**
    * PopupWindow counts this down once per update.
    */
   public short remaining;
   public ColoredText text;

   public PopupEntry() {
   }
}
