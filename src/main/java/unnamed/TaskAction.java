/*
 * Stateful step that moves a sprite and later adds a MoveController to the shared sprite layer. It
 * always reports zero progress and zero target.
 */
package unnamed;

/**
 * Hides the sprite and moves it on activate; on deactivate the arrival effect joins the sprite
 * layer.
 */
final class TaskAction implements Stateful {
   private final Sprite target;
   private final int tabIndex;
   private final int value;
   private final MoveController callbackTarget;

   TaskAction(ScriptPlayer timer, Sprite target, int index, int progress, MoveController social) {
      this.target = target;
      this.tabIndex = index;
      this.value = progress;
      this.callbackTarget = social;
   }

   public final byte getKind() {
      return 0;
   }

   public final void activate() {
      this.target.setVisible(false);
      // The x position is the constructor's index argument and the y position its progress
      // argument.
      this.target.setPosition(this.tabIndex, this.value);
   }

   public final int getProgress() {
      return 0;
   }

   public final int getTarget() {
      return 0;
   }

   public final void deactivate() {
      // What joins the layer is the controller given to the constructor, not the sprite.
      ScriptPlayer.getSpriteLayer().addLayer(this.callbackTarget);
   }
}
