/*
 * Shows the host's skills as a scrolling grid of 6 columns by 2 rows; each cell draws an empty
 * frame and the skill at that index if there is one. While the cursor rests on a skill, a box
 * above the grid draws its details. recalc must run when the skill list changes; it resets the
 * shared cursor fields and sizes itemCount and maxScroll from the skill count.
 */
package unnamed;

final class GridPanel extends GridSelector {
    private final TeamScreen host;

    private GridPanel(TeamScreen host, byte flag) {
        this.host = host;

        this.cols = 6;
        this.rows = 2;
        this.cellGap = 4;
    }

    protected final void onCursorMoved() {
        ItemBase.cursorX = 0;
        ItemBase.cursorY = 0;
    }

    protected final void onSelect() {
    }

    protected final void onPaint(Painter painter) {
        // Draw background box.
        PanelDrawer.drawBox(painter, this.posX, this.posY, width, height);
        // Draw grid cells and cursor.
        super.onPaint(painter);
    }

    protected final void drawCell(Painter painter, int index, int cellX, int cellY) {
        // Cell background frame (empty slot).
        painter.drawImageAt(Icon.notchImage, cellX, cellY, 0);

        // Draw skill icon if one exists at this index.
        if (index < TeamScreen.getSkills(this.host).length) {
            Skill skill = TeamScreen.getSkills(this.host)[index];
            skill.draw(painter, cellX, cellY, Icon.notchWidth);
        }
    }

    protected final void paintCursor(Painter painter, int cellX, int cellY) {
        // Draw cursor highlight at the cell position.
        super.paintCursor(painter, cellX, cellY);

        int cursorIndex = getCursorIndex();

        // itemCount counts padded cells, so the cursor can rest past the last skill; those cells
        // show no details.
        Skill selectedSkill = cursorIndex < TeamScreen.getSkills(this.host).length
                ? TeamScreen.getSkills(this.host)[cursorIndex]
                : null;

        if (selectedSkill != null) {
            // The detail box takes the height 208 minus the grid height and sits directly above
            // the grid, inset by 2 pixels at top and bottom.
            int panelTop = posY - (208 - height);

            PanelDrawer.drawBox(painter, posX, panelTop + 2, width, 208 - height - 4);
            selectedSkill.drawContent(painter, posX + 2, panelTop + 4, width - 4, 208 - height - 6);
        }
    }

    GridPanel(TeamScreen host) {
        this(host, (byte) 0);
    }

    static void recalc(GridPanel panel) {
        ItemBase.cursorX = 0;
        ItemBase.cursorY = 0;

        panel.itemCount = TeamScreen.getSkills(panel.host).length;

        // Rows round up: 14 skills need 3 rows, one more than fits, so maxScroll is 1 and
        // itemCount becomes 12 + 6 = 18, padding the last row with empty cells.
        int totalRows = (panel.itemCount % panel.cols == 0)
                ? panel.itemCount / panel.cols
                : panel.itemCount / panel.cols + 1;

        if (totalRows > panel.rows) {
            panel.maxScroll = totalRows - panel.rows;
        } else {
            panel.maxScroll = 0;
        }

        // Total items including scroll pages.
        panel.itemCount = panel.rows * panel.cols + panel.maxScroll * panel.cols;
    }
}
