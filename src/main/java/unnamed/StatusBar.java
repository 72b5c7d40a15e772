/*
 * Wraps a view that is also a Drawable and draws a 6-pixel scrollbar along its right edge, passing
 * update and focus on to the wrapped view. The constructor casts the drawable to com.GameView,
 * which throws ClassCastException for any other type.
 */
package unnamed;

public final class StatusBar extends com.GameView {

    private Drawable source;
    private com.GameView base;
    private int barValue;

    @Override
    protected final void onUpdate() {
        this.base.update();
    }

    @Override
    public final void setFocused(boolean bl) {
        super.setFocused(bl);
        this.base.setFocused(bl);
    }

    @Override
    protected final void onPaint(Painter painter) {
        // The thumb fills the full view height when there are no pages, otherwise half of it. Its
        // offset is page times (height minus thumb) / pageCount in fixed point. For example,
        // height 100 and 4 pages give a 50-pixel thumb stepping 12.5, so page 2 sits at 25.
        this.barValue = this.base.getHeight();
        int n = 0;
        if (this.source.getPageCount() > 0) {
            this.barValue /= 2;
            int n2 = FixedMath.divide(FixedMath.fromInt(this.base.getHeight() - this.barValue), FixedMath.fromInt(this.source.getPageCount()));
            n = FixedMath.toInt(FixedMath.multiply(FixedMath.fromInt(this.source.getPage()), n2));
        }
        this.base.drawIfVisible(painter);
        // The full-height track is painted first, then a 4-wide thumb body, then one-pixel lines
        // on the thumb's left and right edges.
        painter.setColor(4934476);
        painter.fillRect(this.base.getX() + this.base.getWidth() - 6, this.base.getY(), 6, this.base.getHeight());
        painter.setColor(14176850);
        painter.fillRect(this.base.getX() + this.base.getWidth() - 5, this.base.getY() + n, 4, this.barValue);
        painter.setColor(16240334);
        painter.fillRect(this.base.getX() + this.base.getWidth() - 6, this.base.getY() + n, 1, this.barValue);
        painter.setColor(5833218);
        painter.fillRect(this.base.getX() + this.base.getWidth() - 1, this.base.getY() + n, 1, this.barValue);
    }

    public StatusBar(Drawable drawable) {
        this.base = (com.GameView) drawable;
        this.source = drawable;
    }
}
