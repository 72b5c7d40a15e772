/*
 * Keeps a view's position, size and visibility in public fields. setBounds goes through
 * setPosition and setSize, so a subclass that overrides either one also changes what setBounds
 * does.
 */
package unnamed;

/**
 * What every view has: a position, a size and visibility.
 */
public abstract class BaseLayer {
   public int posX;
   public int posY;
   public int width;
   public int height;
   /**
    * Starts true, so a new view counts as visible until setVisible(false) is called.
    */
   public boolean visible = true;

   public void setBounds(int x, int y, int width, int height) {
      this.setPosition(x, y);
      this.setSize(width, height);
   }

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public int getX() {
      return this.posX;
   }

   public int getY() {
      return this.posY;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public boolean isVisible() {
      return this.visible;
   }
}
