/*
 * Map portal marker: a Rect region that, once resolved, moves the main hero to another map and
 * position. getWidth and getHeight return the centre coordinates of bounds, not sizes, and
 * setTarget uses them to place a shared sprite while the marker is enabled and visible.
 */
package unnamed;

/**
 * 地图传送门类
 */
public final class MapMarker implements Combatant, Evaluable
{
    /**
     * 地图标识
     */
    public final Rect bounds = new Rect();
    public byte mapX;
    public byte mapY;
    public short stageId;
    public short linkedId = -1;
    private boolean triggered = false;
    /**
     * One sprite shared by all markers and moved before every draw.
     */
    private static final AnimationPlayer markerSprite = com.GameManager.modeLib.getFrame(157);
    /**
     * 地图牌能否显示
     */
    private boolean visible = true;
    /**
     * 地图牌能否响应
     */
    public boolean enabled = true;

    /**
     * 获取范围区块
     * @return 地图方框的实例
     */
    public final Rect getRect() {
        return this.bounds;
    }

    /**
     * Shows the main hero, stores stageId in GameState2.mapId, places the hero at mapX and
     * mapY, and then switches to a new GameScreen.
     */
    public final void resolve() {
        com.GameManager.mainHero.setVisible(true);
        GameState2.mapId = this.stageId;
        com.GameManager.mainHero.setPosition(mapX, mapY);
        com.GameCanvas.sceneManager.pushStateMode(new GameScreen(), true);
    }

    public final int getCount() {
        return 1;
    }

    public final int getWidth() {
        // Centre x: x 40 and width 20 give 50.
        return this.bounds.x + this.bounds.width / 2;
    }

    public final int getHeight() {
        return this.bounds.y + this.bounds.height / 2;
    }

    public final void setTarget(Painter g) {
        // Disabled or hidden markers draw nothing.
        if (!this.isReady()) {
            return;
        }

        markerSprite.setPosition(this.getWidth(), this.getHeight());
        markerSprite.draw(g);
    }

    public final boolean isReady() {
        return this.enabled && this.visible;
    }

    public final void reset() {
    }

    public final void setListener(Camera listener) {
    }
}
