package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A frame set over one image, drawn at a position: a static frame, or a sequence of frames that
 * advances one step each time it is drawn.
 *
 * Frame data (.ani for ui images, .bin for sprite sheets), all shorts unless said:
 * frame count; per frame: the image region x, y, width, height, then dx, dy where its top-left
 * goes relative to the position, a byte count of rectangles (x, y, width, height each) and a
 * byte count of anchor points (x, y each), both relative to the position;
 * sequence count; per sequence: a byte end (0 loops, 1 and 2 stop on the last step and end the
 * sequence, 2 being the last one the sprite plays), a byte key step (-1 none), a byte step
 * count, then the frame of each step.
 */
public class Menu {
   private static final int TRANS_MIRROR = 2;

   /** frames */
   protected short[][] frames;
   /**
    * Per frame, the rectangles as x, y, width, height, relative to the position.
    */
   protected short[][][] rects;
   /**
    * Per frame, the anchor points as x, y.
    */
   protected short[][][] anchors;
   /** sequences: end, key step, then the frame of each step */
   protected short[][] sequences;
   protected Image image;
   public int count;
   protected int frame;
   protected int sequence = -1;
   protected int stepIndex;
   protected int posX;
   protected int posY;
   protected boolean mirrored;

   public Menu(byte[] data, Image image) {
      this.image = image;
      this.read(data);
   }

   public Menu(String dataPath, Image image) {
      this(Utils.readBytes(dataPath, false), image);
   }

   public Menu(String dataPath, String imagePath) {
      this(Utils.readBytes(dataPath, false), Utils.loadImage(imagePath));
   }

   /** Shares the frames and image of menu, and plays its first sequence if it has one. */
   public Menu(Menu menu) {
      this.share(menu);
      // A set with no sequences keeps sequence -1 and shows frame 0.
      if (this.sequences.length > 0) {
         this.setSelected(0);
      }
   }

   protected Menu() {
   }

   protected final void share(Menu menu) {
      // The arrays are shared, not copied, so both menus see the same frame data. Position, frame
      // and sequence stay separate for each menu.
      this.frames = menu.frames;
      this.rects = menu.rects;
      this.anchors = menu.anchors;
      this.sequences = menu.sequences;
      this.image = menu.image;
      this.count = menu.count;
   }

   private void read(byte[] data) {
      try {
         DataInputStream in = Utils.openStream(data);
         this.count = in.readShort();
         // Each frame row holds region x, y, width, height, then dx, dy.
         this.frames = new short[this.count][6];
         this.rects = new short[this.count][][];
         this.anchors = new short[this.count][][];
         for (int i = 0; i < this.count; i++) {
            for (int j = 0; j < 6; j++) {
               this.frames[i][j] = in.readShort();
            }
            this.rects[i] = readShorts(in, 4);
            this.anchors[i] = readShorts(in, 2);
         }
         this.sequences = new short[in.readShort()][];
         for (int i = 0; i < this.sequences.length; i++) {
            byte end = in.readByte();
            byte key = in.readByte();
            // Two header slots for end and key step, then one short per step.
            short[] seq = new short[2 + in.readByte()];
            seq[0] = end;
            seq[1] = key;
            for (int j = 2; j < seq.length; j++) {
               seq[j] = in.readShort();
            }
            this.sequences[i] = seq;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   private static short[][] readShorts(DataInputStream in, int size) throws IOException {
      short[][] values = new short[in.readByte()][size];
      for (int i = 0; i < values.length; i++) {
         for (int j = 0; j < size; j++) {
            values[i][j] = in.readShort();
         }
      }
      return values;
   }

   public final void setImage(Image image) {
      this.image = image;
   }

   /** Shows frame index, stopping any sequence. */
   public void setFrame(int index) {
      this.sequence = -1;
      this.frame = index;
   }

   /** Plays sequence index from its first step. */
   public void setSelected(int index) {
      this.sequence = index;
      this.stepIndex = 0;
      // Step 0's frame sits after the two header slots.
      this.frame = this.sequences[index][2];
   }

   /** The step the sequence has reached. */
   public int getSelected() {
      return this.stepIndex;
   }

   /** The steps of the sequence playing. */
   public int getCount() {
      return this.sequence < 0 ? 0 : this.sequences[this.sequence].length - 2;
   }

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public int getX() {
      return this.posX;
   }

   public int getY() {
      return this.posY;
   }

   /** Left edge of the frame relative to the position. */
   public int getLeft() {
      short[] f = this.frames[this.frame];
      // When mirrored, the frame flips about the position: dx 2 and width 10 give a left of -12,
      // covering -12 to -2.
      return this.mirrored ? -f[4] - f[2] : f[4];
   }

   public int getTop() {
      return this.frames[this.frame][5];
   }

   public int getRight() {
      return this.getLeft() + this.getWidth();
   }

   public int getBottom() {
      return this.getTop() + this.getHeight();
   }

   public int getWidth() {
      return this.frames[this.frame][2];
   }

   public int getHeight() {
      return this.frames[this.frame][3];
   }

   private int rectX(short[] r, int width) {
      // Anchor points pass width 0, so mirroring only changes their sign.
      return this.mirrored ? -r[0] - width : r[0];
   }

   public int getRectX(int i) {
      short[] r = this.rects[this.frame][i];
      return this.posX + this.rectX(r, r[2]);
   }

   public int getRectY(int i) {
      return this.posY + this.rects[this.frame][i][1];
   }

   public int getRectWidth(int i) {
      return this.rects[this.frame][i][2];
   }

   public int getRectHeight(int i) {
      return this.rects[this.frame][i][3];
   }

   public int getAnchorX(int i) {
      return this.posX + this.rectX(this.anchors[this.frame][i], 0);
   }

   public int getAnchorY(int i) {
      return this.posY + this.anchors[this.frame][i][1];
   }

   /**
    * Draws the frame shown, then moves a playing sequence on by one step; after its last step
    * onEnd decides what follows.
    */
   public void draw(Painter painter) {
      short[] f = this.frames[this.frame];
      this.render(painter, this.image, f[0], f[1], f[2], f[3], this.mirrored ? TRANS_MIRROR : 0, this.posX + this.getLeft(), this.posY + f[5]);
      if (this.sequence < 0) {
         return;
      }
      short[] seq = this.sequences[this.sequence];
      // A sequence of 4 steps is 6 shorts long. Steps 0 to 2 move on, and step 3, once drawn, goes
      // to onEnd.
      if (this.stepIndex + 3 < seq.length) {
         this.frame = seq[2 + ++this.stepIndex];
         // The key step is tested after the index moves, when its frame is set and before it is
         // drawn.
         if (this.stepIndex == seq[1]) {
            this.onKeyStep();
         }
      } else {
         this.onEnd(seq[0]);
      }
   }

   /** Draws one image region with its top-left at x, y. */
   public void render(Painter painter, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y) {
      painter.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
   }

   protected void onKeyStep() {
   }

   /** After the last step: a looping sequence starts over, any other ends. */
   protected void onEnd(int end) {
      if (end == 0) {
         // Restarting sets step 0's frame, which is drawn on the next call.
         this.setSelected(this.sequence);
      } else {
         // Clearing the sequence first keeps the last frame shown and lets onActivate start
         // another one.
         this.sequence = -1;
         this.onActivate();
      }
   }

   /** Called when a sequence that does not loop has ended. */
   public void onActivate() {
   }
}
