/*
 * Shows the team positions as portrait boxes in rects 3 to 5 of assets frame 10, with the selected
 * member's name, level, job icon and four stats below. Confirming on a filled box opens an option
 * dialog at difficulty 0, or the skill menu directly at difficulty 1 and 2. An empty box opens
 * JobSelectScreen. setMember writes a chosen hero into the team at selectedIndex. setFocused
 * reloads members and portraits from GameManager.teamManager. While selecting is true, the skill
 * menu receives all input except cancel.
 */
package unnamed;

import com.GameManager;
import com.GameView;
import com.GameCanvas;
import javax.microedition.lcdui.Image;

public final class TeamScreen extends GameView {
    private Screen owner;

    private int selectedIndex;

    /**
     * One portrait per box. Null marks an empty position, which makes confirm open the backup
     * picker.
     */
    private AnimationPlayer[] portraits = new AnimationPlayer[3];

    private Sprite[] members;

    private boolean selecting;

    /**
     * Skills of the selected member; empty for an empty position.
     */
    private Skill[] skills;

    private GridPanel menu;

    private StatusBar popup;

    private static final Image jobIcon = GameState2.loadImage("zyIcon");
    private final Image nameImage = GameState2.loadImage("name");
    private static final Image digitsImage = GameState2.loadImage("shuzi3");
    private final Image lvImage = GameState2.loadImage("lv");
    /**
     * Stat ids passed to getStatById for the four stat cells, in drawing order.
     */
    private final byte[] skillIndices;

    /**
     * Called whenever selectedIndex or the team changes. It reloads skills, hides the menu and has
     * GridPanel recompute it for the new list.
     */
    private void refreshMembers() {
        if (members[selectedIndex] != null) {
            this.skills = members[selectedIndex].getTemplate().getMapTriggers();
        } else {
            this.skills = new Skill[0];
        }
        menu.setFocused(false);
        GridPanel.recalc(menu);
    }

    /**
     * Without reserves only a popup is shown; otherwise the job picker opens on top of this
     * screen.
     */
    private void openBackupPicker() {
        if (GameManager.teamManager.getReserves().size() <= 0) {
            GameManager.showPopup(this, "没有后备人员！");
            return;
        }

        JobSelectScreen panel;
        (panel = new JobSelectScreen(this)).open(this);
    }

    public TeamScreen(TabScreen framework) {
        skillIndices = new byte[] {20, 21, 19, 22};

        owner = framework;
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        setBounds(assets.getX(), assets.getY(), assets.getWidth(), assets.getHeight());
        menu = new GridPanel(this);
        // The skill menu box is 172 by 55, with its top 151 pixels below PanelDrawer.centerY.
        menu.setBounds(PanelDrawer.centerX + 2, PanelDrawer.centerY + 208 - 57,
                172, 55);
        popup = new StatusBar(menu);
        members = GameManager.teamManager.getTeamMembers();
    }

    @Override
    protected final void onUpdate() {
        // Cancel is read before the selecting check, so it can close the skill menu and reset its
        // cursor to 0. With no menu open, it returns focus to owner.
        if (GameCanvas.consumeKey(8192)) {
            if (menu.isFocused()) {
                selecting = false;
                menu.setFocused(false);
                menu.select(0);
            } else {
                owner.setFocused(false);
            }
        }
        if (selecting) {
            menu.update();
            return;
        }
        if (GameCanvas.consumeKey(20480)) {
            if (portraits[selectedIndex] != null) {
                // Difficulty 0 asks through a dialog whose choices 0, 1 and 2 come back to
                // onEvent. Difficulties 1 and 2 open the skill menu at once, and other values do
                // nothing.
                switch (GameState2.difficulty) {
                    case 0: {

                        final DialogBox panel;
                        (panel = new DialogBox(this, new String[]{"替换", "休息", "查看技能"})).show(this);
                        break;
                    }
                    case 1:
                    case 2: {
                        if (portraits[selectedIndex] != null) {
                            menu.setFocused(true);
                            selecting = true;
                            break;
                        }
                        break;
                    }
                }
                return;
            }
            this.openBackupPicker();
            return;
        }
        // Keys 2048 and 1024 change selectedIndex with Utils.cycle over members.length and then
        // refresh the skills. Only one of them is handled per update.
        if (GameCanvas.consumeKey(2048)) {
            selectedIndex = Utils.cycle(selectedIndex, members.length, 1);
            this.refreshMembers();
            return;
        }
        if (GameCanvas.consumeKey(1024)) {
            selectedIndex = Utils.cycle(selectedIndex, members.length, 0);
            this.refreshMembers();
        }
    }

    /**
     * Passing nulls empties the position, as onEvent's choice 1 does. The member array is reread
     * so the next paint sees the change.
     */
    public final void setMember(Sprite hero, AnimationPlayer texture) {
        GameManager.teamManager.addHero(selectedIndex, hero);
        portraits[selectedIndex] = texture;
        members = GameManager.teamManager.getTeamMembers();
        this.refreshMembers();
    }

    @Override
    public final void onEvent(byte type, int choice) {
        // Only type 1 events are handled. Choice 0 opens the reserve picker; choice 1 empties the
        // position unless the team has only one member; choice 2 opens the skill menu for a filled
        // box.
        if (type == 1) {
            switch (choice) {
                case 0: {
                    this.openBackupPicker();
                    return;
                }
                case 1: {
                    if (GameManager.teamManager.getMembers().length <= 1) {
                        GameManager.showPopup(this, "队列中必须有一位队员");
                        return;
                    }
                    setMember(null, null);
                    return;
                }
                case 2: {
                    if (portraits[selectedIndex] != null) {
                        menu.setFocused(true);
                        selecting = true;
                        break;
                    }
                    break;
                }
            }
        }
    }

    public final void setFocused(boolean visible) {
        super.setFocused(visible);
        this.members = GameManager.teamManager.getTeamMembers();
        // Portraits are rebuilt from each member's template model, and the selection returns to
        // the first box.
        for (int i = 0; i < members.length; ++i) {
            if (members[i] != null) {
                this.portraits[i] = GameManager.modeLib.getFrame(members[i].getTemplate().modelId);
            } else {
                this.portraits[i] = null;
            }
        }
        this.selectedIndex = 0;
        this.refreshMembers();
    }

    protected final void onPaint(Painter g) {
        assets.setFrame(10);
        assets.setPosition(GameState2.centerX, GameState2.centerY);
        for (int i = 3; i <= 5; ++i) {
            final int x = assets.getRectX(i);
            final int y = assets.getRectY(i);
            final int boxWidth = assets.getRectWidth(i);
            final int boxHeight = assets.getRectHeight(i);

            g.setColor(0);
            g.fillRect(x, y, boxWidth, boxHeight);
            PanelDrawer.drawBox(g, x, y, boxWidth, boxHeight);
            // The current clip is saved and restored around each box, so a portrait cannot draw
            // outside its box and later drawing is not clipped.
            final int clipX = g.getX();
            final int clipY = g.getY();
            final int clipWidth = g.getWidth();
            final int clipHeight = g.getHeight();
            g.setClip(x, y, boxWidth, boxHeight);
            if (this.portraits[i - 3] != null) {
                this.portraits[i - 3].setPosition(x + boxWidth / 2, y + boxHeight - 5);
                this.portraits[i - 3].draw(g);
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if (!selecting && isFocused()) {
            // The red frame marks the selected box only when the screen has focus and the skill
            // menu is closed. It starts one pixel up and left of the box.
            g.setColor(16711680);
            g.drawRect(assets.getRectX(selectedIndex + 3) - 1, assets.getRectY(selectedIndex + 3) - 1, assets.getRectWidth(selectedIndex + 3), assets.getRectHeight(selectedIndex + 3));
        }
        if (this.members[selectedIndex] != null) {
            g.drawImageFrame(nameImage, assets.getAnchorX(0), assets.getAnchorY(0), 38, 13, 0, this.members[this.selectedIndex].getTemplate().nameIndex - 1, 24);
            g.drawImageAt(this.lvImage, assets.getAnchorX(0), assets.getAnchorY(0) + 12, 36);
            PanelDrawer.drawTilesAligned(g, ItemBase.badgeImage, this.members[this.selectedIndex].getTemplate().getLevel(), 11, assets.getAnchorX(0) + this.lvImage.getWidth(), assets.getAnchorY(0) + 12, 36);
            int rowY = assets.getRectY(3) + assets.getRectHeight(3) + 5;
            final int columnX = assets.getRectX(0) + 5;

            final byte job;
            // A negative target means no job icon; otherwise the target picks a frame from the 56
            // by 16 strip.
            if ((job = this.members[this.selectedIndex].getTemplate().target) >= 0) {
                g.drawImageFrame(jobIcon, columnX, rowY, 56, 16, 0, job, 0);
            }

            rowY += 20;

            // four stats laid out two per row
            for (int i = 1; i <= 4; ++i) {
                // Odd i uses the left column and even i the right column, 80 pixels over; the row
                // advances by label height + 8 after each even i. So i = 1 and 2 share the first
                // row, and i = 3 and 4 share the second. Their label frames are 23 to 26.
                final int cellX = columnX + (i % 2 == 0 ? 80 : 0);
                assets.setFrame(i + 22);
                assets.setPosition(cellX, rowY);
                assets.draw(g);
                PanelDrawer.drawTiles(g, digitsImage, members[selectedIndex].getTemplate().getStatById((int) skillIndices[i - 1]), cellX + 32, rowY + assets.getHeight() / 2, 6);
                rowY += (i % 2 == 0) ? (assets.getHeight() + 8) : 0;
            }
        }
        // The popup paints last, over the boxes and stats.
        popup.drawIfVisible(g);
    }

    /**
     * Static read of skills, which refreshMembers keeps in step with selectedIndex.
     */
    static Skill[] getSkills(final TeamScreen screen) {
        return screen.skills;
    }
}
