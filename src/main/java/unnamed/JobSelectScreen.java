/*
 * Shows up to six animated figures at fixed positions over a symmetric background, and lets the
 * player step between them with two keys: the figure left goes back to step 0 and the newly chosen
 * one plays step 8. Built from a start index, the screen offers six fixed figures, cannot be
 * cancelled, and on confirm passes the 1-based choice to the inherited manager. Built with a
 * TeamScreen, it lists the team's reserves, allows cancel, and hands the chosen Sprite and its
 * player back through setMember.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class JobSelectScreen extends Screen {
   private AnimationPlayer[] cells = new AnimationPlayer[6];
   private static Image selectImage;
   private Image bgImage;
   private Image zyIcon;
   private Image glowImage;
   private int selectedIndex;
   private TeamScreen callback;
   private static final short[][] cellPositions = new short[][]{{59, 230}, {103, 215}, {136, 215}, {184, 230}, {151, 257}, {89, 257}};
   private EffectList items;

   /**
    * Fills cells with frames 9 to 14 and marks startIndex as selected, so startIndex must be
    * between 0 and 5.
    */
   public JobSelectScreen(int startIndex) {
      int i = 0;

      while(true) {
         if(i >= this.cells.length) {
            this.cells[startIndex].step((byte)8);
            this.zyIcon = GameState2.loadImage("zyIcon");
            this.loadImages();
            this.selectedIndex = startIndex;
            return;
         }

         this.cells[i] = com.GameManager.modeLib.getFrame(i + 9);
         this.cells[i].setPosition(cellPositions[i][0], cellPositions[i][1]);
         // Cells on the right side face the other way
         if(i >= 2 && i <= 4) {
            this.cells[i].flip();
         }

         ++i;
      }
   }

   /**
    * One cell is made per reserve member, positioned from the six-entry cellPositions table, so
    * this needs between one and six reserves; index 0 starts selected.
    */
   public JobSelectScreen(TeamScreen callback) {
      this.items = com.GameManager.teamManager.getReserves();
      this.cells = new AnimationPlayer[this.items.size()];
      this.callback = callback;

      for(int i = 0; i < this.cells.length; ++i) {
         Sprite member = (Sprite)this.items.get(i);
         this.cells[i] = com.GameManager.modeLib.getFrame(member.getTemplate().modelId);
         this.cells[i].setPosition(cellPositions[i][0], cellPositions[i][1]);
         if(i >= 2 && i <= 4) {
            this.cells[i].flip();
         }
      }

      this.cells[0].step((byte)8);
      this.loadImages();
   }

   private final void loadImages() {
      this.bgImage = Utils.loadImage(Utils.buildPath((byte)1, "11", (byte)0));
      this.glowImage = Utils.loadImage(Utils.buildPath((byte)2, "guang", (byte)0));
      // The select marker is static, so it is loaded by the first screen and then reused by every
      // later one.
      if(selectImage == null) {
         selectImage = Utils.loadImage(Utils.buildPath((byte)1, "select", (byte)0));
      }

   }

   protected final void onPaint(Painter painter) {
      painter.setColor(0);
      painter.fillRect(0, 0, GameState2.screenWidth, GameState2.screenHeight);
      painter.setColor(16777215);
      // With MIDP anchors, 24 puts the image's right edge at centerX and 20 puts the mirrored copy
      // (transform 2) left of its edge there, so half an image fills a symmetric background.
      painter.drawImageAt(this.bgImage, GameState2.centerX, 200, 24);
      painter.drawRegion(this.bgImage, 0, 0, this.bgImage.getWidth(), this.bgImage.getHeight(), 2, GameState2.centerX, 200, 20);

      for(int i = 0; i < this.cells.length; ++i) {
         if(i != this.selectedIndex) {
            this.cells[i].draw(painter);
         }
      }

      // Unselected figures are drawn before the full-screen dim overlay and the selected figure
      // after it, so only the selection stands out undimmed.
      painter.drawTiledRgb(PanelDrawer.dimPixels, GameState2.centerX, GameState2.centerY, 0, 0, GameState2.screenWidth, GameState2.screenHeight);
      painter.drawImageAt(this.glowImage, GameState2.screenWidth, 0, 24);
      AnimationPlayer cell = this.cells[this.selectedIndex];
      painter.drawImageAt(selectImage, cell.getX(), cell.getY(), 3);
      cell.draw(painter);
      // A callback marks team mode: that mode shows the reserve's variant name, while the other
      // shows frame selectedIndex of the 56-pixel-wide job icon strip.
      if(this.callback != null) {
         int textY = GameState2.screenHeight - 5 - Utils.lineHeight;
         painter.drawStringAligned(((Sprite)this.items.get(this.selectedIndex)).getVariantName(), GameState2.centerX, textY, 17, 16776960);
      } else {
         int iconY = GameState2.screenHeight - 5;
         painter.drawImageFrame(this.zyIcon, GameState2.centerX, iconY, 56, 16, 0, this.selectedIndex, 33);
      }

   }

   protected final void onUpdate() {
      // These are else-if branches, so at most one key is handled per update.
      if(com.GameCanvas.consumeKey(8192)) {
         if(this.callback != null) {
            this.close();
         }
      } else if(com.GameCanvas.consumeKey(2048)) {
         this.cells[this.selectedIndex].step((byte)0);
         this.selectedIndex = Utils.cycle(this.selectedIndex, this.cells.length, 1);
         this.cells[this.selectedIndex].step((byte)8);
      } else if(com.GameCanvas.consumeKey(1024)) {
         this.cells[this.selectedIndex].step((byte)0);
         this.selectedIndex = Utils.cycle(this.selectedIndex, this.cells.length, 0);
         this.cells[this.selectedIndex].step((byte)8);
      } else if(com.GameCanvas.consumeKey(20480)) {
         this.close();
         if(this.callback != null) {
            // Undoes the flip from construction so the player reaches the team screen facing its
            // default way and at step 0.
            if(this.selectedIndex >= 2 && this.selectedIndex <= 4) {
               this.cells[this.selectedIndex].flip();
            }

            this.cells[this.selectedIndex].step((byte)0);
            this.callback.setMember((Sprite)this.items.get(this.selectedIndex), this.cells[this.selectedIndex]);
         } else {
            // The selection is passed 1-based, for example the fourth figure passes 4.
            manager.pendingSkip = true;
            manager.showStateText(next, this.selectedIndex + 1, "zhiye");
         }
      }

   }
}
