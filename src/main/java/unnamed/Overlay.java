/*
 * Something drawn each frame until isDone reports it has finished.
 */
package unnamed;

public interface Overlay
{
    void render(Painter painter);
    
    boolean isDone();
}
