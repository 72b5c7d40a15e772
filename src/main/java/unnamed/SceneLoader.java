/*
 * Reads scene scripts from a ResourcePack and turns them into FunctionInfo objects with their map
 * triggers. readScript decodes one block. createScreen uses it and registers each trigger with the
 * Request, adding only the enabled ones as sprites. Instances come only from fromResource, which
 * loads the pack without caching.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SceneLoader extends ResourcePack implements ScreenFactory {
   private SceneLoader() {
   }

   public static final SceneLoader fromResource(String resName) {
      SceneLoader mng = new SceneLoader();
      mng.loadResourceFile(resName, false);
      return mng;
   }

   public final FunctionInfo readScript(int scriptId) {
      try {
         FunctionInfo e = null;
         // Field order must match the block: two strings, then kind, then the parameter count.
         DataInputStream dis = Utils.openStream(this.findBlock(scriptId));
         (e = new FunctionInfo(dis.readUTF(), dis.readUTF())).kind = dis.readByte();
         byte n;
         // Flags and depth are stored only when there is at least one parameter.
         if((n = dis.readByte()) > 0) {
            e.params = new int[n];

            for(int n1 = 0; n1 < n; ++n1) {
               e.params[n1] = dis.readShort();
            }

            e.flags = dis.readByte();
            e.depth = dis.readByte();
         }

         e.level = dis.readByte();
         e.startLine = dis.readShort();
         e.endLine = dis.readShort();
         // A trigger count byte follows. Each trigger then has four shorts of bounds, a stage
         // short, two map bytes, an enabled flag and a link byte.
         n = dis.readByte();

         for(int n2 = 0; n2 < n; ++n2) {
            MapMarker trigger;
            (trigger = new MapMarker()).bounds.setBounds(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
            trigger.stageId = dis.readShort();
            trigger.mapX = dis.readByte();
            trigger.mapY = dis.readByte();
            trigger.enabled = dis.readBoolean();
            // The stored link is one higher than the value used, so 0 becomes -1 and 1 becomes 0.
            trigger.linkedId = (short)((short)dis.readByte() - 1);
            System.out.println(new StringBuffer().append("trigger.iconIndex:").append(trigger.linkedId).toString());
            e.getChildren().addElement(trigger);
         }

         return e;
      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }
   }

   public final FunctionInfo createScreen(int screenId, Request request) {
      FunctionInfo script;
      if((script = this.readScript(screenId)) == null) {
         return null;
      } else {
         for(int i = 0; i < script.getChildren().size(); ++i) {
            MapMarker t = (MapMarker)script.getChildren().elementAt(i);
            request.addTrigger(t);
            if(t.enabled) {
               request.addSprite(t);
            }
         }

         return script;
      }
   }
}
