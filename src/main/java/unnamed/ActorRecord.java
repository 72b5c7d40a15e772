package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.GameCanvas;

/**
 * A trigger zone a script put on a map: walking into it runs story block spawnId. Kind 1 fires
 * once, kind 2 every time.
 */
public final class ActorRecord implements Combatant {
   /** the story block it runs */
   public short spawnId;
   /**
    * Kind 1 zones fire once: resolve deactivates them and removes them from the scene. Any other
    * kind stays and fires on every entry.
    */
   public byte kind = 1;
   /** the map it is on */
   public short spawnY;
   /** its id, for removing it */
   public short spawnX;
   public boolean active = true;
   private final Rect rect = new Rect();

   public final Rect getRect() {
      return this.rect;
   }

   /**
    * A kind 1 zone is taken off the scene before its block is shown. Other kinds keep their zone.
    */
   public final void resolve() {
      if (this.kind == 1) {
         this.active = false;
         GameCanvas.sceneManager.removeItem(this);
      }
      GameCanvas.sceneManager.showMessage(this.spawnId);
   }

   /** Block, kind, map, id, then the zone's x, y, width and height, all shorts but kind. */
   public final void save(DataOutputStream out) throws IOException {
      out.writeShort(this.spawnId);
      out.writeByte(this.kind);
      out.writeShort(this.spawnY);
      out.writeShort(this.spawnX);
      out.writeShort(this.rect.x);
      out.writeShort(this.rect.y);
      out.writeShort(this.rect.width);
      out.writeShort(this.rect.height);
   }

   /**
    * Reads the fields in the order save writes them. Java evaluates arguments left to right, so
    * the four shorts become x, y, width and height in that order.
    */
   public final void load(DataInputStream in) throws IOException {
      this.spawnId = in.readShort();
      this.kind = in.readByte();
      this.spawnY = in.readShort();
      this.spawnX = in.readShort();
      this.rect.setBounds(in.readShort(), in.readShort(), in.readShort(), in.readShort());
   }
}
