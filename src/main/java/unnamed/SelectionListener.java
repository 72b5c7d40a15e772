package unnamed;

/**
 * Told when the player chooses an item in a grid, or backs out of it.
 */
public interface SelectionListener {
   /**
    * Called when the player picks an item in the grid.
    */
   void onItemChosen();

   void onCancel();
}
