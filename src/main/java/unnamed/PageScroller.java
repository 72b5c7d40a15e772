package unnamed;

/**
 * Text shown a page of lines at a time, the lines of a page coming out one every speed
 * milliseconds. A paged scroller turns the page only through advance, once the page is shown;
 * any other turns it by itself a line's time after the page is shown.
 */
public final class PageScroller {
   private final ColoredText text;
   private final int width;
   private final int linesPerPage;
   private final int speed;
   private final boolean paged;
   private final int lineCount;
   private int page;
   private long pageStart = System.currentTimeMillis();

   public PageScroller(ColoredText text, int width, int mode, int linesPerPage, int speed, boolean outline, boolean paged) {
      this.text = text;
      this.width = width;
      this.linesPerPage = linesPerPage;
      this.speed = speed;
      this.paged = paged;
      this.lineCount = Utils.lineCount(text, width);
   }

   /** Lines of the page that are out, counting on past the page's end. */
   private int linesOut() {
      // With speed 200, 3 lines are out 450 ms after the page began. The count keeps growing past
      // the page's end.
      return 1 + (int) ((System.currentTimeMillis() - this.pageStart) / this.speed);
   }

   private int pageLines() {
      // The last page may be short: 10 lines at 4 per page leave 2 for page 2.
      return Math.min(this.linesPerPage, this.lineCount - this.page * this.linesPerPage);
   }

   private boolean isLastPage() {
      // With 10 lines at 4 per page, page 2 is the last, since 3 * 4 >= 10.
      return (this.page + 1) * this.linesPerPage >= this.lineCount;
   }

   /** Turns to the next page if this one is fully shown; true when it was. */
   public boolean advance() {
      // A page can be turned once all its lines are out, not before.
      if (this.linesOut() < this.pageLines()) {
         return false;
      }
      if (!this.isLastPage()) {
         this.page++;
         this.pageStart = System.currentTimeMillis();
      }
      return true;
   }

   /** Whether the last page is fully shown. */
   public boolean isFinished() {
      // This needs one line's time more than the page holds, so the last line is shown for a
      // moment before the text counts as finished.
      return this.isLastPage() && this.linesOut() > this.pageLines();
   }

   public void draw(Painter g, int x, int y) {
      // An unpaged scroller turns the page by itself once a line's time has passed after the full
      // page.
      if (!this.paged && !this.isLastPage() && this.linesOut() > this.pageLines()) {
         this.page++;
         this.pageStart = System.currentTimeMillis();
      }
      int first = this.page * this.linesPerPage;
      // Draws from the page's first line up to the lines that are out, capped at the page's size.
      g.drawWrappedTextLines(this.text, x, y, this.width, Integer.MAX_VALUE, first, first + Math.min(this.linesOut(), this.pageLines()), false, 0);
   }
}
