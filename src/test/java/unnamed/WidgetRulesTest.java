/*
 * Tests the drawing helpers without a screen. A Menu subclass records what it would draw, and a
 * GridSelector subclass is driven by injected key bits. Painter, Icon and PageScroller are checked
 * on small inputs, after GameDriver.startDevice has run once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.GameCanvas;
import com.GameDriver;

/** The drawing base: frame sets, the grid widget and paged text. */
public class WidgetRulesTest {
   @BeforeClass
   public static void device() {
      GameDriver.startDevice();
   }

   /** Records the regions a Menu draws instead of drawing them. */
   static class Recorder extends Menu {
      /**
       * The source rectangle, transform and screen position passed to the last render call.
       */
      int[] last;
      /**
       * Counts onActivate calls, which the frame test reads as the end of a sequence.
       */
      int ended;

      Recorder(byte[] data) {
         super(data, (Image) null);
      }

      public void render(Painter painter, Image image, int sx, int sy, int w, int h, int transform, int x, int y) {
         this.last = new int[] {sx, sy, w, h, transform, x, y};
      }

      public void onActivate() {
         this.ended++;
      }
   }

   /** Two frames; frame 1 has a rect and an anchor; sequence 0 plays 1,0 once. */
   private static byte[] frames() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream o = new DataOutputStream(bytes);
      // Layout: a short frame count, then for each frame six shorts (source x, y, width, height
      // and a draw offset), a byte rect count with four shorts each, and a byte anchor count with
      // two shorts each. A short sequence count and the sequence follow.
      o.writeShort(2);
      short[][] f = {{0, 0, 10, 10, -5, -5}, {20, 30, 16, 8, -8, -8}};
      for (int i = 0; i < 2; i++) {
         for (int j = 0; j < 6; j++) {
            o.writeShort(f[i][j]);
         }
         o.writeByte(i);
         if (i == 1) {
            o.writeShort(2); o.writeShort(3); o.writeShort(4); o.writeShort(5);
         }
         o.writeByte(i);
         if (i == 1) {
            o.writeShort(-6); o.writeShort(7);
         }
      }
      o.writeShort(1);
      o.writeByte(1); o.writeByte(-1); o.writeByte(2); o.writeShort(1); o.writeShort(0);
      return bytes.toByteArray();
   }

   @Test
   public void frameSetSelectsAndPlacesTheRegion() throws IOException {
      Recorder menu = new Recorder(frames());
      menu.setFrame(1);
      menu.setPosition(100, 50);
      menu.draw(null);
      // Frame 1 is cut from (20, 30) and drawn at 100 - 8, 50 - 8. Its rect (2, 3) and anchor (-6,
      // 7) are likewise added to 100, 50.
      assertEquals("[20, 30, 16, 8, 0, 92, 42]", java.util.Arrays.toString(menu.last));
      assertEquals(102, menu.getRectX(0));
      assertEquals(53, menu.getRectY(0));
      assertEquals(94, menu.getAnchorX(0));
      assertEquals(57, menu.getAnchorY(0));

      // Sequence 0 shows frame 1 and then frame 0. The last step calls onActivate once, and later
      // draws stay on frame 0 without calling it again.
      menu.setSelected(0);
      menu.draw(null);
      assertEquals(20, menu.last[0]);
      menu.draw(null);
      assertEquals("the second step shows frame 0", 0, menu.last[0]);
      assertEquals("a sequence that does not loop ends after its last step", 1, menu.ended);
      menu.draw(null);
      assertEquals("and stays on it", 0, menu.last[0]);
      assertEquals(1, menu.ended);
   }

   /** A 3 x 2 grid over 12 cells that lets the owner take the left key. */
   static class Grid extends GridSelector {
      boolean ownerTakesLeft;
      int selected = -1;
      int moves;

      Grid() {
         // 12 items in rows of 3 make 4 rows with two visible, hence maxScroll 2.
         this.cellGap = 2;
         this.setGridSize(2, 3);
         this.itemCount = 12;
         this.maxScroll = 2;
      }

      protected void drawCell(Painter painter, int index, int x, int y) {
      }

      protected void onSelect() {
         this.selected = this.getCursorIndex();
      }

      protected void onCursorMoved() {
         this.moves++;
      }

      /**
       * Left (1024) is refused while ownerTakesLeft is set, so neither the cursor nor
       * onCursorMoved changes.
       */
      protected boolean isBlocked(int key) {
         return key == 1024 && this.ownerTakesLeft;
      }

      /**
       * Injects the key bits and runs one update.
       */
      void key(int bits) {
         GameCanvas.injectKeys(bits);
         this.onUpdate();
      }
   }

   @Test
   public void gridMovesScrollsWrapsAndOffersEdgeKeys() {
      Grid grid = new Grid();
      assertEquals(0, grid.getCursorIndex());
      grid.key(512);
      grid.key(512);
      // Down steps a row of 3: 0, 3, then 6, past the visible rows, which scrolls to page 1.
      assertEquals("down past the last visible row scrolls", 6, grid.getCursorIndex());
      assertEquals(1, grid.getPage());
      grid.key(512);
      grid.key(512);
      assertEquals("down past the last row wraps to the top", 0, grid.getCursorIndex());
      grid.key(256);
      // Up from the top row wraps to the bottom row in the same column, index 9.
      assertEquals("up from the top wraps to the bottom", 9, grid.getCursorIndex());
      grid.key(2048);
      grid.key(2048);
      grid.key(2048);
      assertEquals("right wraps within the row", 9, grid.getCursorIndex());
      grid.ownerTakesLeft = true;
      int moves = grid.moves;
      grid.key(1024);
      assertEquals("the owner took the edge key", 9, grid.getCursorIndex());
      assertEquals(moves, grid.moves);
      grid.key(20480);
      assertEquals(9, grid.selected);
   }

   @Test
   public void lineAfterTranslateMovesBothEnds() {
      Image image = Image.createImage(20, 4);
      Painter painter = new Painter(image);
      painter.setColor(0xff0000);
      painter.translate(5, 0);
      painter.drawLine(5, 1, 10, 1);
      int[] row = new int[20];
      image.getRGB(row, 0, 20, 0, 1, 20, 1);
      assertEquals(0xff0000, row[5] & 0xffffff);
      assertFalse("the end point moved too", (row[8] & 0xffffff) == 0xff0000);
   }

   private static Item potions(int count) {
      Item item = new Item();
      item.level = 10;
      item.amount = (byte) count;
      return item;
   }

   @Test
   public void stacksMergeUpToTheirLimit() {
      Icon here = new Icon((byte) 0);
      Icon there = new Icon((byte) 0);
      // potions sets level 10, the limit the merge fills to: 5 takes 5 of the 8, leaving 3 here.
      here.occupant = potions(8);
      there.occupant = potions(5);
      here.swapWith(there);
      assertEquals("the other stack is filled", 10, there.occupant.amount);
      assertEquals("the rest stays here", 3, here.occupant.amount);
   }

   @Test
   public void pagesTurnOnlyWhenShown() throws InterruptedException {
      PageScroller pager = new PageScroller(new ColoredText("a\nb\nc\nd\ne"), 200, 1, 2, 60, true, true);
      // Each 90 ms sleep is longer than the 60 passed in, so advance turns one page per wait; a
      // call right after a turn returns false.
      assertFalse(pager.advance());
      Thread.sleep(90);
      assertTrue(pager.advance());
      assertFalse("the next page has just begun", pager.advance());
      Thread.sleep(90);
      assertTrue(pager.advance());
      assertFalse(pager.isFinished());
      // isFinished is still false right after the last turn and becomes true after another 200 ms.
      Thread.sleep(200);
      assertTrue(pager.isFinished());
   }
}
