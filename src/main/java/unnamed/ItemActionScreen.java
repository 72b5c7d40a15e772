package unnamed;

/**
 * The bag tab: every slot of the bag, seven to a row. Picking an item up and putting it down
 * moves it, through the tab's handle.
 */
final class ItemActionScreen extends ItemGridView {
   ItemActionScreen(TabScreen tabs) {
      // Passes the bag's slot list as the grid's items, seven to a row.
      super(tabs, 6, 7, com.GameManager.itemLib.getSlots());
   }
}
