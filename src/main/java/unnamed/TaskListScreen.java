/*
 * Lists the mission manager's current quests in a ScrollableList inside rect 0 of assets frame 10,
 * and opens a BattlePanel for the chosen quest. Showing the screen reloads the list and selects
 * the first entry. An empty list hands focus straight back to owner, and list.selected is -1 from
 * construction and after cancel.
 */
package unnamed;

import com.GameManager;
import com.GameView;
import com.GameCanvas;
import java.util.Vector;

public final class TaskListScreen extends GameView {
    private Screen owner;
    private ScrollableList list;
    private Vector tasks;

    public TaskListScreen(Screen framework) {
        owner = framework;
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        setBounds(assets.getRectX(0),assets.getRectY(0),assets.getRectWidth(0),assets.getRectHeight(0));
        list = new ScrollableList();
        list.setBounds(posX, posY + 2, width, height);
        tasks = GameManager.missionManager.getItems();
        list.setItems(tasks);
        list.selected = -1;
    }

    public final void setFocused(boolean visible) {
        super.setFocused(visible);
        if (visible) {
            list.selected = 0;
            tasks = GameManager.missionManager.getItems();
            list.setItems(tasks);
            // Returning focus at once keeps the screen from staying focused on an empty list.
            if (tasks.size() == 0) {
                owner.setFocused(false);
                return;
            }
        }
    }

    protected final void onUpdate() {
        if (GameCanvas.consumeKey(8192)) {
            list.selected = -1;
            owner.setFocused(false);
        }
        // The size guard keeps elementAt from indexing an empty vector.
        if (tasks.size() > 0) {
            list.onUpdate();
            if (GameCanvas.consumeKey(20480)) {
                BattlePanel panel;
                (panel = new BattlePanel((Quest) tasks.elementAt(list.selected), true)).open(owner);
            }
        }
    }

    protected final void onPaint(Painter g) {
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        // Only the title is drawn when there are no tasks.
        g.drawOutlinedString("任务", assets.getAnchorX(0),assets.getAnchorY(0) - 3, 17, 16776960, true, 0);
        if (tasks.size() > 0) {
            list.drawIfVisible(g);
        }
    }
}
