package unnamed;

/**
 * What a LayerManager paints; it drops the ones that are active, i.e. done.
 */
public interface Tickable {
   void draw(Painter painter);

   /**
    * Named active, but true means finished and due to be dropped.
    */
   boolean isActive();
}
