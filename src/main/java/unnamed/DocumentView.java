package unnamed;

/**
 * The "documents updated" notice over the map; when it has played, the map takes input again.
 */
final class DocumentView extends Menu {
   private final GameScreen owner;

   DocumentView(GameScreen owner, String dataPath, String imagePath) {
      super(dataPath, imagePath);
      this.owner = owner;
      // The notice starts playing sequence 0 at once.
      this.setSelected(0);
   }

   /**
    * When the notice has played, clearBusy lets the map take input again.
    */
   public final void onActivate() {
      GameScreen.clearBusy(this.owner, false);
   }
}
