package unnamed;

/**
 * The part of the map on screen: its top-left in map pixels and the screen's size, kept inside
 * the map.
 */
public final class Camera {
   private final Rect viewport = new Rect(0, 0, GameState2.screenWidth, GameState2.screenHeight);
   private int mapWidth = GameState2.screenWidth;
   private int mapHeight = GameState2.screenHeight;
   private int targetX;
   private int targetY;
   private int speed;

   public Rect getViewport() {
      return this.viewport;
   }

   public int getX() {
      return this.viewport.x;
   }

   public int getY() {
      return this.viewport.y;
   }

   public int getWidth() {
      return this.viewport.width;
   }

   public int getHeight() {
      return this.viewport.height;
   }

   public void setMapSize(int width, int height) {
      this.mapWidth = width;
      this.mapHeight = height;
   }

   public void setPosition(int x, int y) {
      // Both axes are clamped to 0..map size minus screen size. A map smaller than the screen pins
      // the view at 0.
      this.viewport.setPosition(clamp(x, this.mapWidth - this.viewport.width), clamp(y, this.mapHeight - this.viewport.height));
   }

   private static int clamp(int value, int max) {
      return Math.max(0, Math.min(value, max));
   }

   /** Puts the sprite's position in the middle of the screen. */
   public void centerOn(Sprite sprite) {
      this.setPosition(sprite.getWidth() - this.viewport.width / 2, sprite.getHeight() - this.viewport.height / 2);
   }

   /** A pan to x, y at speed pixels a step. */
   public void setTarget(int x, int y, int speed) {
      // Clamped like setPosition, so stepTowardTarget lands on the target exactly and can report
      // arrival.
      this.targetX = clamp(x, this.mapWidth - this.viewport.width);
      this.targetY = clamp(y, this.mapHeight - this.viewport.height);
      this.speed = speed;
   }

   /** One step of the pan; true once it has arrived. */
   public boolean stepTowardTarget() {
      this.setPosition(approach(this.viewport.x, this.targetX, this.speed), approach(this.viewport.y, this.targetY, this.speed));
      return this.viewport.x == this.targetX && this.viewport.y == this.targetY;
   }

   private static int approach(int value, int target, int step) {
      // Never overshoots: from 10 toward 14 at speed 8 gives 14.
      return value < target ? Math.min(value + step, target) : Math.max(value - step, target);
   }
}
