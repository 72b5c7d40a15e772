package unnamed;

import com.GameCanvas;

/**
 * A grid of cells that scrolls by rows. The arrows move the cursor; at the edge of the grid the
 * key is first offered to isBlocked, and unless that takes it the cursor wraps. Fire or A selects.
 */
public abstract class GridSelector extends com.GameView implements Drawable {
   /**
    * One cursor sprite is shared by every grid, and paintCursor sets its position before each
    * draw. Built with the data constructor, it plays no sequence and shows frame 0.
    */
   public static final Menu cursor = new Menu(GameState2.loadBytes("ui", (byte) 1), GameState2.loadImage("ui"));
   protected int cols;
   protected int rows;
   protected int cellGap;
   protected int itemCount;
   protected int maxScroll;
   /** cursor row among the visible rows */
   protected int cursorRow;
   protected int cursorCol;
   /** first visible row */
   protected int scroll;
   protected Handle itemHandle;

   /** Sets the visible rows and columns and sizes the grid to hold them. */
   public void setGridSize(int rows, int cols) {
      this.cols = cols;
      this.rows = rows;
      // Each cell takes notchWidth plus one gap, and one more gap closes the far edge. With a
      // pitch of 20, 3 columns and a gap of 2, the width is 62.
      int pitch = Icon.notchWidth + this.cellGap;
      this.setSize(pitch * cols + this.cellGap, pitch * rows + this.cellGap);
   }

   /** The index of the cell under the cursor, -1 for an empty grid. */
   public int getCursorIndex() {
      // With scroll 2, cursorRow 1, 7 columns and cursorCol 3, the index is 3 * 7 + 3 = 24.
      return this.itemCount <= 0 ? -1 : (this.scroll + this.cursorRow) * this.cols + this.cursorCol;
   }

   /** Moves the cursor onto the cell index, scrolling it into view (a grid not laid out yet: 0). */
   public void select(int index) {
      // Index 20 in 7 columns is row 2, column 6. With maxScroll 1 the grid scrolls to 1 and the
      // cursor sits on visible row 1.
      int cols = Math.max(1, this.cols);
      int row = index / cols;
      this.cursorCol = index % cols;
      this.scroll = Math.max(0, Math.min(row, this.maxScroll));
      this.cursorRow = row - this.scroll;
   }

   /**
    * Sets the visible row and column as given, with no scrolling and no range check.
    */
   public void select(int row, int col) {
      this.cursorRow = row;
      this.cursorCol = col;
   }

   public int getPageCount() {
      return this.maxScroll;
   }

   public int getPage() {
      return this.scroll;
   }

   protected void onUpdate() {
      // Only one key is handled per update, tested in this order. A move ends in onCursorMoved; an
      // edge key that isBlocked takes returns before it.
      if (GameCanvas.consumeKey(256)) {
         if (this.cursorRow > 0) {
            this.cursorRow--;
         } else if (this.scroll > 0) {
            this.scroll--;
         } else if (!this.isBlocked(256)) {
            // Wrapping up shows the last rows and puts the cursor on the bottom visible row.
            this.scroll = this.maxScroll;
            this.cursorRow = this.rows - 1;
         } else {
            return;
         }
      } else if (GameCanvas.consumeKey(512)) {
         if (this.cursorRow < this.rows - 1) {
            this.cursorRow++;
         } else if (this.scroll < this.maxScroll) {
            this.scroll++;
         } else if (!this.isBlocked(512)) {
            this.scroll = 0;
            this.cursorRow = 0;
         } else {
            return;
         }
      } else if (GameCanvas.consumeKey(1024)) {
         if (this.cursorCol > 0) {
            this.cursorCol--;
         } else if (!this.isBlocked(1024)) {
            this.cursorCol = this.cols - 1;
         } else {
            return;
         }
      } else if (GameCanvas.consumeKey(2048)) {
         if (this.cursorCol < this.cols - 1) {
            this.cursorCol++;
         } else if (!this.isBlocked(2048)) {
            this.cursorCol = 0;
         } else {
            return;
         }
      } else {
         // Selecting does not move the cursor, so onCursorMoved is not called.
         if (GameCanvas.consumeKey(20480)) {
            this.onSelect();
         }
         return;
      }
      this.onCursorMoved();
   }

   /** Draws the visible cells from getY() down, and the cursor while the grid has focus. */
   protected void onPaint(Painter painter) {
      int pitch = Icon.notchWidth + this.cellGap;
      for (int row = 0; row < this.rows; row++) {
         for (int col = 0; col < this.cols; col++) {
            int index = (this.scroll + row) * this.cols + col;
            // Indexes past itemCount are left blank, so the last row may be only partly drawn.
            if (index < this.itemCount) {
               this.drawCell(painter, index, this.posX + this.cellGap + col * pitch, this.getY() + this.cellGap + row * pitch);
            }
         }
      }
      if (this.isFocused() && this.itemCount > 0) {
         this.paintCursor(painter, this.posX + this.cellGap + this.cursorCol * pitch, this.getY() + this.cellGap + this.cursorRow * pitch);
      }
   }

   protected void paintCursor(Painter painter, int x, int y) {
      cursor.setPosition(x, y);
      cursor.draw(painter);
   }

   protected abstract void drawCell(Painter painter, int index, int x, int y);

   protected abstract void onSelect();

   protected void onCursorMoved() {
   }

   /** True when the owner takes the key pressed at the edge of the grid. */
   protected boolean isBlocked(int key) {
      return false;
   }
}
