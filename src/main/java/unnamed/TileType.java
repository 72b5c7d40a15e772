package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A kind of object placed on a map: kind 0 an animated frame set, kind 1 a plain image.
 */
public final class TileType {
   private short id;
   private byte kind;
   /** the sequence a kind 0 object plays, -1 for a still frame */
   private byte flags;
   private Menu sprite;
   private Image image;

   public final void setId(short id) {
      this.id = id;
   }

   public final short getId() {
      return this.id;
   }

   public final void setKind(byte kind) {
      this.kind = kind;
   }

   public final byte getKind() {
      return this.kind;
   }

   public final void setFlags(byte flags) {
      this.flags = flags;
   }

   public final void setSprite(Menu sprite) {
      this.sprite = sprite;
   }

   public final void setImage(Image image) {
      this.image = image;
   }

   /** A kind 0 object reads the short frame it shows; a kind 1 object reads nothing. */
   public final MapObject createObject(DataInputStream in) throws IOException {
      // Any non-zero kind reads no bytes from the stream and shows only the image.
      if (this.kind != 0) {
         return new MapObject(this.image, null);
      }
      // A new Menu built from the shared sprite, so setSelected and setFrame below act on this
      // object's Menu, not on the sprite.
      Menu own = new Menu(this.sprite);
      // The frame is read even when a sequence is played, so the stream stays in step for the next
      // record.
      short frame = in.readShort();
      if (this.flags >= 0) {
         own.setSelected(this.flags);
      } else {
         own.setFrame(frame);
      }
      return new MapObject(null, own);
   }
}
