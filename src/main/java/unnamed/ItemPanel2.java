/*
 * Shows a window centered on the screen with a model's title and wrapped text and, when the model
 * supplies entries, a scrolling list of them below the text. Confirming a list entry closes the
 * window and then activates that entry, while another key closes it without a choice.
 */
package unnamed;

import com.GameCanvas;
import java.util.Vector;

public final class ItemPanel2 extends Screen {
   private Model model;
   private Vector entries;
   private ScrollableList scroller;

   public ItemPanel2(Model model) {
      this.model = model;
      assets.setFrame(10);
      assets.setPosition(GameState2.centerX, GameState2.centerY);
      super.setBounds(assets.getRectX(0), assets.getRectY(0), assets.getRectWidth(0), assets.getRectHeight(0));
      this.entries = model.getEntries();
      // The wrapped text's line count times the line height, plus 10, is reserved above the list,
      // and the list gets the rest of the panel height.
      int textHeight = Utils.lineCount(model.getIcon(), super.width) * Utils.lineHeight + 10;
      this.model = model;
      final int listHeight = super.height - textHeight + 1;
      // With no entries no scroller is created, so onUpdate and onPaint test the entry count
      // before touching it.
      if(this.entries.size() > 0) {
         this.scroller = new ScrollableList(this.entries, super.width + 1, listHeight);
         this.scroller.setPosition(super.posX, super.posY + textHeight);
      }

   }

   public final void onUpdate() {
      super.onUpdate();
      if(GameCanvas.consumeKey(2048)) {
         this.close();
      }

      if(this.entries != null && this.entries.size() > 0) {
         this.scroller.update();
         if(GameCanvas.consumeKey(20480)) {
            MenuItem selected = (MenuItem)this.entries.elementAt(this.scroller.selected);
            // The window is closed first, so the entry runs with this window already gone.
            this.close();
            selected.onActivate(null);
         }
      }

   }

   protected final void onHide() {
      this.entries = null;
      this.scroller = null;
   }

   protected final void onPaint(Painter painter) {
      assets.setFrame(10);
      assets.setPosition(GameState2.centerX, GameState2.centerY);
      PanelDrawer.drawWindow(painter);
      int titleX = assets.getAnchorX(0);
      int titleY = assets.getAnchorY(0);
      painter.drawOutlinedString(this.model.getTitle(), titleX, titleY - 3, 17, 16776960, true, 0);
      painter.drawWrappedText(this.model.getIcon(), super.posX, super.posY, super.width);
      if(this.entries.size() > 0) {
         this.scroller.drawIfVisible(painter);
      }

   }
}
