package unnamed;

/**
 * One animated sprite over a shared frame set. Modes 0..8 play the sequence given for each by
 * setFrameValue; any higher mode (9 on the map) plays the one given by setFrameData for the
 * direction and action set with setIndex. playAnim plays one sequence once for a script.
 */
public class AnimationPlayer extends Menu {
   public byte direction;
   /** the side the sprite faces: 1 or 2, 0 for none */
   public byte speed;
   /** pixels per walking step */
   public byte maxSpeed;
   /** 1 while a playAnim sequence plays */
   public byte state;
   /**
    * One sequence per mode 0..8. A -1 entry means the mode has none, and step then leaves the
    * shown sequence as it is.
    */
   private final byte[] modeSequences = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
   private byte[] walkSequences;
   private byte mode;
   private byte facing;
   private byte action;
   private short frameLimit;
   private boolean hidden;
   private AnimationListener listener;
   private DisplayListener callback;

   public final void setMenu(Menu menu) {
      this.share(menu);
   }

   public final void setFrameValue(byte mode, byte sequence) {
      this.modeSequences[mode] = sequence;
   }

   /** The sequences of the 4 directions, standing and walking each. */
   public final void setFrameData(byte[] sequences) {
      this.walkSequences = sequences;
   }

   public final void setListener(AnimationListener listener) {
      this.listener = listener;
   }

   public final void setCallback(DisplayListener callback) {
      this.callback = callback;
   }

   /** Plays the sequence of mode; -1 when the mode has none. */
   public final int step(byte mode) {
      this.mode = mode;
      this.state = 0;
      // Modes above 8 take their sequence from facing and action instead of modeSequences, and
      // always report 0.
      if (mode > 8) {
         this.showWalk();
         return 0;
      }
      int seq = this.modeSequences[mode];
      if (seq >= 0) {
         this.setSelected(seq);
      }
      return seq;
   }

   /** Plays the mode's sequence from the given step. */
   public final void seekFrame(byte mode, byte step) {
      // Only when the mode has a sequence. A sequence row holds its steps from entry 2 on, hence 2
      // + step.
      if (this.step(mode) >= 0) {
         this.stepIndex = step;
         this.frame = this.sequences[this.sequence][2 + step];
      }
   }

   public final void setIndex(byte facing, byte action) {
      this.facing = facing;
      this.action = action;
      if (this.mode > 8) {
         this.showWalk();
      }
   }

   private void showWalk() {
      // Two entries per direction, indexed facing * 2 + action: action 0 stands and 1 walks, so
      // facing 3 walking reads entry 7. Without walk data, mode 0's sequence is used.
      int seq = this.walkSequences != null ? this.walkSequences[this.facing * 2 + this.action] : this.modeSequences[0];
      // Restarting only on a change keeps a walk cycle running when setIndex repeats the same
      // facing and action.
      if (seq >= 0 && seq != this.sequence) {
         this.setSelected(seq);
      }
   }

   /** Plays sequence animState once facing direction, or the walk of direction for -1. */
   public final void playAnim(byte direction, byte animState) {
      this.facing = direction;
      // A negative animState picks the walking entry of direction.
      int seq = animState < 0 ? this.walkSequences[direction * 2 + 1] : this.modeSequences[animState];
      this.setSelected(seq);
      // State 1 makes stop and onEnd go back to the mode's sequence and notify the callback.
      this.state = 1;
      if (this.callback != null) {
         this.callback.onStart();
      }
   }

   /** Ends a played animation, or holds the frame shown. */
   public final void stop() {
      // A played animation returns to the mode and reports a cancel. Otherwise sequence -1 freezes
      // the frame shown.
      if (this.state == 1) {
         this.step(this.mode);
         if (this.callback != null) {
            this.callback.onCancel();
         }
      } else {
         this.sequence = -1;
      }
   }

   /** Turns the sprite to face the other side. */
   public final void flip() {
      this.mirrored = !this.mirrored;
      if (this.speed != 0) {
         // Speed 1 becomes 2 and 2 becomes 1 (3 - 1, 3 - 2). A speed of 0 stays 0.
         this.speed = (byte) (3 - this.speed);
      }
   }

   /** Stands the sprite where the hero stands. */
   public final void applyOffset(Hero hero) {
      this.setPosition(hero.x, hero.y);
   }

   public final void move(int dx, int dy) {
      this.setPosition(this.posX + dx, this.posY + dy);
   }

   /** The number of frames a walk across the screen takes. */
   public final void setAllFrames(short frames) {
      this.frameLimit = frames;
   }

   public final void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   public final void setEnabled(boolean enabled) {
      this.hidden = !enabled;
   }

   /** 0 the width, 1 the height of the frame shown. */
   public final int getSize(int axis) {
      return axis == 0 ? this.getWidth() : this.getHeight();
   }

   /** x of anchor i relative to the position. */
   public final int getOffset(int i) {
      return this.getAnchorX(i) - this.posX;
   }

   /** Top of rectangle i relative to the position. */
   public final int getTop(int i) {
      return this.rects[this.frame][i][1];
   }

   public final int getScreenY(int y) {
      return this.posY + y;
   }

   /** The frame offset steps after the one shown. */
   public final int getFrameIndex(int offset) {
      // With no sequence playing, the shown frame is returned whatever the offset.
      return this.sequence < 0 ? this.frame : this.sequences[this.sequence][2 + this.stepIndex + offset];
   }

   /** Screen y of the top of frame index. */
   public final int getOverlayY(int index) {
      return this.posY + this.frames[index][5];
   }

   public void draw(Painter painter) {
      if (!this.hidden) {
         super.draw(painter);
      }
   }

   protected final void onKeyStep() {
      if (this.listener != null) {
         this.listener.tickTarget();
      }
   }

   /**
    * A played animation ends back in its mode, so onFinish runs at most once. End 0, or no
    * listener, goes to Menu's own handling. Ends 1 and 2 freeze the frame first.
    */
   protected final void onEnd(int end) {
      if (this.state == 1) {
         this.step(this.mode);
         if (this.callback != null) {
            this.callback.onFinish();
         }
      } else if (end == 0 || this.listener == null) {
         super.onEnd(end);
      } else {
         this.sequence = -1;
         if (end == 1) {
            this.listener.finish();
         } else {
            this.listener.activate();
         }
      }
   }
}
