/*
 * Holds a pack of byte blocks keyed by numeric id, read from one resource file and looked up by
 * id. Blocks are parsed into parallel ids and dataBlocks arrays. clear drops both arrays, so
 * lookups need a fresh load afterwards.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourcePack {
   protected int[] ids;
   protected byte[][] dataBlocks;

   /**
    * Linear search that returns the first block with this id, or null when none matches. It needs
    * a loaded pack, because ids is null before parsing and after clear.
    */
   protected final byte[] findBlock(int id) {
      for(int i = 0; i < this.ids.length; ++i) {
         if (this.ids[i] == id) {
            return this.dataBlocks[i];
         }
      }

      return null;
   }

   public final DataInputStream openStream(int id) {
      ByteArrayInputStream r = new ByteArrayInputStream(this.findBlock(id));
      return new DataInputStream(r);
   }

   public final void loadResource(String d) {
      // The "loadResData" config key decides whether the file read is cached.
      this.loadResourceFile(d, GameState2.hasConfigKey("loadResData"));
   }

   public final void loadResourceFile(String name, boolean cache) {
      this.parseBlocks(Utils.readBytes(name, cache));
   }

   /**
    * Layout: a short block count, then a short id and a short length for each block, then the
    * blocks back to back. For example, a count of 2 with (5, 3) and (9, 4) makes block 5 the next
    * 3 bytes and block 9 the 4 bytes after them.
    */
   protected final void parseBlocks(byte[] src) {
      if(src == null) {
         return;
      }
      try {
         ByteArrayInputStream e = new ByteArrayInputStream(src);
         DataInputStream reader   = new DataInputStream(e);
         short blockcount = reader.readShort();
         this.ids = new int[blockcount];
         int[] blocklengths = new int[blockcount];
         this.dataBlocks = new byte[blockcount][];

         int i;
         for(i = 0; i < blockcount; ++i) {
            this.ids[i] = reader.readShort();
            blocklengths[i] = reader.readShort();
         }

         for(i = 0; i < blockcount; ++i) {
            this.dataBlocks[i] = new byte[blocklengths[i]];
            reader.read(this.dataBlocks[i], 0, blocklengths[i]);
         }

         reader.close();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }

   public final void clear() {
      this.ids = null;
      this.dataBlocks = (byte[][])null;
      Runtime.getRuntime().gc();
   }
}
