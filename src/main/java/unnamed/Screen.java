/*
 * Base for stacked screens. open records the view below in next, deactivates it and pushes this
 * screen; close removes it and reactivates next. By default the back key closes the screen, and
 * the key and pointer hooks answer false unless overridden.
 */
package unnamed;

import com.GameCanvas;
import com.GameView;

public class Screen extends GameView {
   protected Handle itemHandle;
   protected GameView next;

   public final Handle getHandle() {
      return this.itemHandle;
   }

   protected void onUpdate() {
      if(GameCanvas.consumeKey('\u2000')) {
         this.close();
      }

   }

   protected void onPaint(Painter g) {
   }

   public void close() {
      this.manager.removeState(this);
      if(this.next != null) {
         this.next.setActive(true);
      }

   }

   public void open(GameView f) {
      this.next = f;
      if(f != null) {
         f.setActive(false);
      }

      this.manager.pushState(this);
   }

   public void show(GameView f) {
      this.open(f);
   }

   public void setFocused(boolean flag) {
      this.setActive(flag);
   }

   public boolean isKeyPressed(int key) {
      return false;
   }

   public boolean onPointer(int y, int x) {
      return false;
   }
}
