/*
 * Draws onto an Image through its MIDP Graphics, keeping a translation offset that every drawing
 * call subtracts from its coordinates. The clip lives in device coordinates: getX and getY add the
 * offset and setClip subtracts it, so passing the four clip getters back to setClip restores the
 * clip. Text helpers resolve anchors themselves with horizontalAlign, verticalAlign and Utils
 * widths, then draw top-left, optionally after an outline pass. drawTiledRgb and tileImage narrow
 * the clip via clipAndFill, draw whole tiles, then restore the previous clip.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
   /**
    * Read once at class load; it chooses the outline for drawStringAligned, drawWrappedText and
    * drawWrappedTextAt.
    */
   private static boolean outlineText = GameState2.hasConfigKey("stringMiaobian");
   private final Graphics graphics;
   private final int width;
   private final int height;
   private int offsetX;
   private int offsetY;

   public Painter(Image image) {
      this(image.getGraphics(), image.getWidth(), image.getHeight());
   }

   private Painter(Graphics graphics, int width, int height) {
      this.graphics = graphics;
      this.width = width;
      this.height = height;
      // Starts with the whole image as the clip.
      this.graphics.setClip(0, 0, width, height);
   }

   /**
    * Returns how far to move x left for an anchor: Graphics.RIGHT (8) gives the full size, HCENTER
    * (1) half; HCENTER is tested last and wins if both are set. Width 40 with HCENTER gives 20.
    */
   public static final int horizontalAlign(int anchor, int size) {
      int shift = 0;
      if((anchor & 8) != 0) {
         shift = size;
      }

      if((anchor & 1) != 0) {
         shift = size / 2;
      }

      return shift;
   }

   /**
    * Same for y: BOTTOM (32) gives the full size, VCENTER (2) half, with VCENTER winning.
    */
   public static final int verticalAlign(int anchor, int size) {
      int shift = 0;
      if((anchor & 32) != 0) {
         shift = size;
      }

      if((anchor & 2) != 0) {
         shift = size / 2;
      }

      return shift;
   }

   public final void drawString(String text, int x, int y, int anchor) {
      int drawX = x;
      int drawY = y;
      // Anchor 0 takes x, y as the top-left; otherwise the top-left is computed here from the text
      // width and line height, and the text is drawn with TOP|LEFT (20).
      if(anchor != 0) {
         drawX = x - horizontalAlign(anchor, Utils.textWidth(text));
         drawY = y - verticalAlign(anchor, Utils.lineHeight);
      }

      this.graphics.drawString(text, drawX - this.offsetX, drawY - this.offsetY, 20);
   }

   public final void drawStringAligned(String text, int x, int y, int anchor, int color) {
      this.drawOutlinedString(text, x, y, anchor, color, outlineText, 0);
   }

   public final void drawOutlinedString(String text, int x, int y, int anchor, int color, boolean outline, int outlineColor) {
      // Outline copies go first at six offsets so that the main text, drawn last in color, covers
      // their centre.
      if(outline) {
         this.graphics.setColor(outlineColor);
         this.drawString(text, x - 1, y, anchor);
         this.drawString(text, x + 1, y, anchor);
         this.drawString(text, x, y + 1, anchor);
         this.drawString(text, x, y - 1, anchor);
         this.drawString(text, x, y + 2, anchor);
         this.drawString(text, x + 2, y, anchor);
      }

      this.setColor(color);
      this.drawString(text, x, y, anchor);
   }

   public final int drawWrappedText(ColoredText text, int x, int y, int maxWidth) {
      return this.drawWrappedTextRange(text, x, y, maxWidth, 0, 0, Integer.MAX_VALUE);
   }

   public final int drawWrappedTextAt(ColoredText text, int x, int y, int maxWidth, int maxHeight) {
      return this.drawWrappedTextRange(text, x, y, maxWidth, maxHeight, 0, Integer.MAX_VALUE);
   }

   private int drawWrappedTextRange(ColoredText text, int x, int y, int maxWidth, int maxHeight, int firstLine, int lineLimit) {
      // Draws from the first line with no line limit, using the class-wide outline setting and a
      // black outline.
      return this.drawWrappedTextLines(text, x, y, maxWidth, maxHeight, 0, Integer.MAX_VALUE, outlineText, 0);
   }

   // returns the total text height when it exceeds maxHeight, otherwise 0
   public final int drawWrappedTextLines(ColoredText text, int x, int y, int maxWidth, int maxHeight, int firstLine, int lineLimit, boolean outline, int outlineColor) {
      int index = 0;
      int line = 0;
      int length = text.length();
      int lineX = 0;
      int overflow = 0;

      while(index < length) {
         // Overflow is flagged as soon as the next line's bottom passes maxHeight, but drawing
         // goes on; the clip decides what shows.
         if((line + 1) * Utils.lineHeight > maxHeight) {
            overflow = 1;
         }

         if(line >= lineLimit) {
            break;
         }

         char ch;
         // A newline only advances the line; it is never drawn and takes no width.
         if((ch = text.charAt(index)) == '\n') {
            lineX = 0;
            ++line;
            ++index;
            continue;
         }

         // Lines before firstLine are measured but not drawn, and drawn lines are shifted up so
         // that firstLine sits at y.
         if(line >= firstLine && line < lineLimit) {
            int color = text.colorAt(index);
            this.drawChar(ch, x + lineX, y + Utils.lineHeight * (line - firstLine), color, outline, 0, 20);
         }

         lineX += Utils.charWidth(ch);
         if(++index >= length) {
            break;
         }

         char next = text.charAt(index);
         // Stays on the line while the next character still fits in maxWidth or is a newline,
         // which the top of the loop handles; otherwise it wraps. A character wider than maxWidth
         // still gets a line of its own.
         if(lineX <= maxWidth && lineX + Utils.charWidth(next) <= maxWidth || next == '\n') {
            continue;
         }

         lineX = 0;
         ++line;
      }

      if(overflow > 0) {
         // line is now the last line index, so the result is the full height: five lines of height
         // 12 give 60.
         overflow = (line + 1) * Utils.lineHeight;
      }

      return overflow;
   }

   public final void drawChar(char ch, int x, int y, int color, boolean outline, int outlineColor, int anchor) {
      // The anchor is resolved with the character's own width before the offset is applied; anchor
      // 0 in graphics.drawChar means TOP|LEFT in MIDP.
      x -= horizontalAlign(anchor, Utils.charWidth(ch));
      y -= verticalAlign(anchor, Utils.lineHeight);
      x -= this.offsetX;
      y -= this.offsetY;
      if(outline) {
         this.graphics.setColor(outlineColor);
         this.graphics.drawChar(ch, x - 1, y, 0);
         this.graphics.drawChar(ch, x + 1, y, 0);
         this.graphics.drawChar(ch, x, y + 1, 0);
         this.graphics.drawChar(ch, x, y - 1, 0);
         this.graphics.drawChar(ch, x, y + 2, 0);
         this.graphics.drawChar(ch, x + 2, y, 0);
      }

      this.graphics.setColor(color);
      this.graphics.drawChar(ch, x, y, 0);
   }

   public final void drawRgb(int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
      if(rgb != null) {
         if(width == 0 || height == 0) {
            return;
         }

         // The offset and processAlpha arguments are ignored; data is read from index 0 with
         // alpha on. The area is cut to the clip and the image first, as MIDP does: MicroEmulator
         // writes the pixels straight into the image and refuses any that fall outside it.
         x -= this.offsetX;
         y -= this.offsetY;
         int left = Math.max(Math.max(x, this.graphics.getClipX()), 0);
         int top = Math.max(Math.max(y, this.graphics.getClipY()), 0);
         int right = Math.min(Math.min(x + width, this.graphics.getClipX() + this.graphics.getClipWidth()), this.width);
         int bottom = Math.min(Math.min(y + height, this.graphics.getClipY() + this.graphics.getClipHeight()), this.height);
         if(left < right && top < bottom) {
            // The start index skips the columns and rows cut from the left and top: x = -3 with
            // the clip at 0 gives left 0 and a start index of 3 in each row.
            this.graphics.drawRGB(rgb, (top - y) * scanLength + left - x, scanLength, left, top, right - left, bottom - top, true);
         }
      }
   }

   public final void drawRgbImage(int[] rgb, int scanLength, int x, int y, int width, int height) {
      this.drawRgb(rgb, 0, scanLength, x, y, width, height, true);
   }

   public final void drawTiledRgb(int[] rgb, int tileWidth, int tileHeight, int x, int y, int width, int height) {
      int clipX = this.graphics.getClipX();
      int clipY = this.graphics.getClipY();
      int clipWidth = this.graphics.getClipWidth();
      int clipHeight = this.graphics.getClipHeight();
      int rows;
      int columns;
      if(clipAndFill(this, x, y, width, height, clipX, clipY, clipWidth, clipHeight)) {
         // Ceiling division: height 50 with tiles of 16 gives 4 rows, and the clip cuts the last
         // one.
         rows = height % tileHeight == 0?height / tileHeight:height / tileHeight + 1;
         columns = width % tileWidth == 0?width / tileWidth:width / tileWidth + 1;

         for(int row = 0; row < rows; ++row) {
            for(int column = 0; column < columns; ++column) {
               this.drawRgbImage(rgb, tileWidth, x + tileWidth * column, y + tileHeight * row, tileWidth, tileHeight);
            }
         }

         // Restores the clip saved before clipAndFill; with no overlap, nothing is drawn and the
         // clip is left alone.
         this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   public final void translate(int dx, int dy) {
      // Offsets add up; after translate(10, 0), fillRect at x 10 lands at image x 0.
      this.offsetX += dx;
      this.offsetY += dy;
   }

   public final void setWhiteColor(int red, int green, int blue) {
      this.setColor(16777215);
   }

   public final void setColor(int color) {
      this.graphics.setColor(color);
   }

   public final void setFont(Font font) {
      this.graphics.setFont(font);
   }

   /**
    * Clip origin in translated coordinates, the inverse of setClip.
    */
   public final int getX() {
      return this.graphics.getClipX() + this.offsetX;
   }

   public final int getY() {
      return this.graphics.getClipY() + this.offsetY;
   }

   public final int getWidth() {
      return this.graphics.getClipWidth();
   }

   public final int getHeight() {
      return this.graphics.getClipHeight();
   }

   public final void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x - this.offsetX, y - this.offsetY, width, height);
   }

   public final void drawLine(int x1, int y1, int x2, int y2) {
      this.graphics.drawLine(x1 - this.offsetX, y1 - this.offsetY, x2 - this.offsetX, y2 - this.offsetY);
   }

   public final void fillRect(int x, int y, int width, int height) {
      this.graphics.fillRect(x - this.offsetX, y - this.offsetY, width, height);
   }

   public final void clearAll() {
      // fillRect is limited by the current clip, so the black fill covers only the clip in force
      // before it is reset to the whole image.
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.width, this.height);
      this.graphics.setClip(0, 0, this.width, this.height);
   }

   public final void drawImage(Image image, int x, int y, int transform, int anchor) {
      // Passes the whole image through drawRegion so that the transform applies.
      this.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
   }

   public final void drawImageAt(Image image, int x, int y, int anchor) {
      // No transform; MIDP applies the anchor itself.
      this.graphics.drawImage(image, x - this.offsetX, y - this.offsetY, anchor);
   }

   public final void drawImageFrame(Image image, int x, int y, int frameWidth, int frameHeight, int transform, int frame, int anchor) {
      int clipX = this.getX();
      int clipY = this.getY();
      int clipWidth = this.graphics.getClipWidth();
      int clipHeight = this.graphics.getClipHeight();
      int left = x;
      int top = y;
      // left and top serve only the visibility test; drawRegion gets the original x, y and anchor
      // and aligns the frame itself.
      if(anchor != 0) {
         left = x - horizontalAlign(anchor, frameWidth);
         top = y - verticalAlign(anchor, frameHeight);
      }

      // Visibility is tested in translated coordinates from getX and getY.
      if(Utils.intersects(left, top, frameWidth, frameHeight, clipX, clipY, clipWidth, clipHeight)) {
         // Frames are laid out row by row: image width 64 and frameWidth 16 give 4 per row, so
         // frame 6 is read from column 2, row 1.
         int framesPerRow = image.getWidth() / frameWidth;
         this.drawRegion(image, frame % framesPerRow * frameWidth, frame / framesPerRow * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
      }

   }

   public final void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      this.graphics.drawRegion(image, srcX, srcY, width, height, transform, x - this.offsetX, y - this.offsetY, anchor);
   }

   public final void tileImage(Image image, int x, int y, int width, int height) {
      int clipX = this.graphics.getClipX();
      int clipY = this.graphics.getClipY();
      int clipWidth = this.graphics.getClipWidth();
      int clipHeight = this.graphics.getClipHeight();
      int tileHeight = image.getHeight();
      int tileWidth = image.getWidth();
      int rows;
      int columns;
      if(clipAndFill(this, x, y, width, height, clipX, clipY, clipWidth, clipHeight)) {
         rows = height % tileHeight == 0?height / tileHeight:height / tileHeight + 1;
         columns = width % tileWidth == 0?width / tileWidth:width / tileWidth + 1;

         for(int row = 0; row < rows; ++row) {
            for(int column = 0; column < columns; ++column) {
               // Each tile is drawn whole at TOP|LEFT (20); the narrowed clip cuts tiles that
               // stick out past the area.
               this.drawImageAt(image, x + tileWidth * column, y + tileHeight * row, 20);
            }
         }

         this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }

   }

   // narrows the clip to the intersection of the area and the current clip
   private static final boolean clipAndFill(Painter painter, int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {
      if(!Utils.intersects(x, y, width, height, clipX, clipY, clipWidth, clipHeight)) {
         return false;
      }

      // left and top take the later start, and the sizes are first computed from that start with
      // the full width and height.
      int left = x < clipX?clipX:x;
      int top = y < clipY?clipY:y;
      int newWidth = left + width > clipX + clipWidth?clipX + clipWidth - left:width;
      int newHeight = top + height > clipY + clipHeight?clipY + clipHeight - top:height;
      // When the area starts before the clip, the size must also lose the part before clipX: x
      // -10, width 30 and clip 0..40 first give 30, then 30 + (-10) = 20.
      if(x < clipX) {
         newWidth = x + width > clipX + clipWidth?clipWidth:width + (x - clipX);
      }

      if(y < clipY) {
         newHeight = y + height > clipY + clipHeight?clipHeight:height + (y - clipY);
      }

      // setClip subtracts the painter offset from left and top.
      painter.setClip(left, top, newWidth, newHeight);
      return true;
   }

   public final void drawRect(int x, int y, int width, int height) {
      this.graphics.drawRect(x - this.offsetX, y - this.offsetY, width, height);
   }
}
