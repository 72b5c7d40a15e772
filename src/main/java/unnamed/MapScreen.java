/*
 * Shows the world map of locations from GameManager.mapView and the selected location in detail,
 * loaded from GameManager.mapConfig by loadLocation. Each of four keys moves the selection along a
 * link stored in the current node, and a zero link does nothing. Mode 0 marks the home location
 * and the waypoint in manager.extraValues. Mode 1, set by the Quest constructor, marks the quest's
 * route flags and target instead, and hides the quest's view until close. Positions inside a
 * location are scaled by fixed-point factors onto an area 212 by 80 starting at 15, 231.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.GameCanvas;
import com.GameManager;
import com.GameView;

public final class MapScreen extends Screen {
    /**
     * World map nodes: level and rate give a node's map position, and bonus is the location id
     * that extraValues and quest data are compared with.
     */
    private Stats[] nodes;
    /**
     * 0 for the normal map, 1 for a quest map; chooses the markers onPaint draws.
     */
    private byte mode = 0;
    private Quest spec;
    private GameView view;

    private static final Menu logIcon = new Menu(GameState2.loadBytes("mapLog", (byte) 1),
            GameState2.loadImage("mapLog"));
    private static final Menu homeIcon;
    private static final Menu currentIcon;
    private static final Menu routeIcon;
    private static final Menu questIcon;

    /**
     * Fixed-point factors from location coordinates to the detail area, replaced by loadLocation
     * for each location.
     */
    private int originX;
    private int originY;
    /**
     * Home marker position, computed once in the constructor.
     */
    private int homeX;
    private int homeY;
    private int selectedIndex;
    /**
     * The index whose location is loaded, kept as the fallback when a lookup gives a negative
     * index.
     */
    private int shownIndex;
    private int homeIndex;

    private static Image mapIconImage;
    private Image background;

    private FunctionInfo currentLocation;

    static {
        // The four copies share logIcon's data and differ only in frame.
        homeIcon = new Menu(logIcon);
        currentIcon = new Menu(logIcon);
        routeIcon = new Menu(logIcon);
        questIcon = new Menu(logIcon);
        logIcon.setFrame(3);
        routeIcon.setFrame(1);
        homeIcon.setFrame(0);
        currentIcon.setFrame(2);
        questIcon.setFrame(4);
    }

    public MapScreen(Quest quest, GameView parent) {
        this();
        view = parent;
        parent.setVisible(false);
        spec = quest;
        mode = 1;

        if (quest.stageIndexes != null) {
            // The quest's first stage entry is a location id; its node becomes the selection, and
            // a location not on the map keeps the home selection through loadLocation.
            selectedIndex = GameManager.mapView.indexOfValue(quest.stageIndexes[0]);
        }

        loadLocation();
    }

    public MapScreen() {
        if (mapIconImage == null) {
            mapIconImage = GameState2.loadImage("mapIconlog");
        }

        nodes = GameManager.mapView.getEntries();

        // A negative result falls back to node 0 in loadLocation, since shownIndex starts at 0,
        // while homeIndex keeps the negative value and marks no node.
        selectedIndex = GameManager.mapView.indexOfValue(GameState2.mapId);
        homeIndex = selectedIndex;

        // Calculate coordinate scaling factors.
        originX = FixedMath.divide(FixedMath.fromInt(212),
                FixedMath.fromInt(this.manager.uiListener.getPixelWidth()));
        originY = FixedMath.divide(FixedMath.fromInt(80),
                FixedMath.fromInt(this.manager.uiListener.getPixelHeight()));

        // homeX and homeY use the factors taken from the pixel size; loadLocation replaces them
        // right after, so markers and flags use the location's own scale.
        homeX = 15 + FixedMath.toInt(
                FixedMath.multiply(FixedMath.fromInt(GameManager.mainHero.getWidth()),
                        originX));
        homeY = 231 + FixedMath.toInt(
                FixedMath.multiply(FixedMath.fromInt(GameManager.mainHero.getHeight()),
                        originY));

        logIcon.setFrame(3);
        background = Utils.loadImage(Utils.buildPath((byte) 1, "wrodMap", (byte) 0));

        loadLocation();
    }

    /**
     * A negative index, a place not on the world map, keeps the previous location (the first
     * place when there is none yet).
     */
    private final void loadLocation() {
        if (selectedIndex < 0) {
            selectedIndex = shownIndex;
        }
        shownIndex = selectedIndex;

        // The location is read by the node's bonus id each time the selection changes.
        currentLocation = GameManager.mapConfig.readScript(nodes[selectedIndex].bonus);

        // Recalculate scaling for the location's tile dimensions.
        originX = FixedMath.divide(FixedMath.fromInt(212),
                FixedMath.fromInt(currentLocation.startLine));
        // startLine and endLine are the divisors: with a startLine of 424, originX is 212/424 =
        // 0.5 and a marker at x 100 lands at 15 + 50 = 65.
        originY = FixedMath.divide(FixedMath.fromInt(80),
                FixedMath.fromInt(currentLocation.endLine));
    }

    public final void onUpdate() {
        super.onUpdate();

        // The else-if chain handles one key per update; each key reads its own link slot,
        // indexOfKey turns the linked key into a node index, and a negative result is caught by
        // loadLocation.
        Stats node = nodes[selectedIndex];

        // Jump to the node linked for the pressed key.
        if (GameCanvas.consumeKey(512)) {
            if (node.slots[1] != 0) {
                selectedIndex = GameManager.mapView.indexOfKey(node.slots[1]);

                loadLocation();
            }
        } else if (GameCanvas.consumeKey(1024)) {
            if (node.slots[2] != 0) {
                selectedIndex = GameManager.mapView.indexOfKey(node.slots[2]);

                loadLocation();
            }
        } else if (GameCanvas.consumeKey(2048)) {
            if (node.slots[3] != 0) {
                selectedIndex = GameManager.mapView.indexOfKey(node.slots[3]);

                loadLocation();
            }
        } else if (GameCanvas.consumeKey(256)) {
            if (node.slots[0] != 0) {
                selectedIndex = GameManager.mapView.indexOfKey(node.slots[0]);

                loadLocation();
            }
        }
    }

    protected final void onPaint(Painter painter) {
        painter.drawImageAt(background, 0, 0, 0);

        // Draw all location nodes on the world map.
        for (int nodeIndex = 0; nodeIndex < nodes.length; nodeIndex++) {
            Stats node = nodes[nodeIndex];

            logIcon.setPosition(node.level, node.rate);
            logIcon.draw(painter);

            if (nodeIndex == selectedIndex) {
                currentIcon.setPosition(node.level, node.rate);
                currentIcon.draw(painter);
            }

            if (mode == 1) {
                // Quest mode: show stage route and target flag.
                if (spec.stageFlags != null && spec.status != 3) {
                    // Status 3 hides the route; nodes whose location id matches a stage flag get
                    // the route icon.
                    for (int stageLoop = 0; stageLoop < spec.stageFlags.length; stageLoop++) {
                        if (node.bonus == spec.stageFlags[stageLoop][0]) {
                            routeIcon.setPosition(node.level, node.rate);
                            routeIcon.draw(painter);
                        }
                    }
                }

                if (spec.stageIndexes != null && node.bonus == spec.stageIndexes[0]) {
                    questIcon.setPosition(node.level, node.rate);
                    questIcon.draw(painter);
                }
            } else {
                // Normal mode: show home marker and waypoint.
                if (nodeIndex == homeIndex) {
                    homeIcon.setPosition(node.level, node.rate);
                    homeIcon.draw(painter);
                }

                // extraValues[0] is a location id; [1] and [2] give the waypoint's position inside
                // that location.
                int[] extraValues = this.manager.extraValues;
                if (node.bonus == extraValues[0]) {
                    routeIcon.setPosition(node.level, node.rate);
                    routeIcon.draw(painter);
                }
            }
        }

        // Draw current location name at top.
        painter.setColor(1048575);
        painter.drawOutlinedString(currentLocation.name, posX + width, 2, 24, 1048575, true, 0);

        // Draw location markers (sub-stations) within the current area.
        Vector markers = currentLocation.getChildren();
        for (int markerLoop = 0; markerLoop < markers.size(); markerLoop++) {
            MapMarker marker = (MapMarker) markers.elementAt(markerLoop);
            int renderX = 15 + FixedMath.toInt(FixedMath.multiply(
                    FixedMath.fromInt(marker.getWidth()), originX));
            int renderY = 231 + FixedMath.toInt(FixedMath.multiply(
                    FixedMath.fromInt(marker.getHeight()), originY));

            // Only markers with a non-negative linkedId are drawn, using it as the frame of a 16
            // by 16 icon strip.
            if (marker.linkedId >= 0) {
                painter.drawImageFrame(mapIconImage, renderX, renderY, 16, 16, 0, marker.linkedId, 33);
            }
        }

        // Draw route markers and destination flags.
        if (mode == 0) {
            int[] extraValues = this.manager.extraValues;
            // Waypoint and home markers appear only while their location is the selected one.
            if (extraValues[0] == nodes[selectedIndex].bonus) {
                int routeX = 15 + FixedMath.toInt(FixedMath.multiply(
                        FixedMath.fromInt(extraValues[1]), originX));
                int routeY = 231 + FixedMath.toInt(FixedMath.multiply(
                        FixedMath.fromInt(extraValues[2]), originY));
                routeIcon.setPosition(routeX, routeY);
                routeIcon.draw(painter);
            }

            if (homeIndex == selectedIndex) {
                homeIcon.setPosition(homeX, homeY);
                homeIcon.draw(painter);
            }
        } else {
            // Quest mode: draw quest target and route flags.
            if (spec.stageIndexes != null && spec.stageIndexes[0] == nodes[selectedIndex].bonus) {
                // Stage entries hold a location id, then x and y inside it, scaled like the
                // markers.
                int questX = 15 + FixedMath.toInt(FixedMath.multiply(
                        FixedMath.fromInt(spec.stageIndexes[1]), originX));
                int questY = 231 + FixedMath.toInt(FixedMath.multiply(
                        FixedMath.fromInt(spec.stageIndexes[2]), originY));
                questIcon.setPosition(questX, questY);
                questIcon.draw(painter);
            }

            if (spec.stageFlags != null && spec.status != 3) {
                for (int stageLoop = 0; stageLoop < spec.stageFlags.length; stageLoop++) {
                    if (spec.stageFlags[stageLoop][0] == nodes[selectedIndex].bonus) {
                        int flagX = 15 + FixedMath.toInt(FixedMath.multiply(
                                FixedMath.fromInt(spec.stageFlags[stageLoop][1]), originX));
                        int flagY = 231 + FixedMath.toInt(FixedMath.multiply(
                                FixedMath.fromInt(spec.stageFlags[stageLoop][2]), originY));
                        routeIcon.setPosition(flagX, flagY);
                        routeIcon.draw(painter);
                    }
                }
            }
        }
    }

    public final void open(GameView parent) {
        parent.setVisible(false);
        super.open(parent);
    }

    public final void close() {
        super.close();

        // In quest mode the view hidden by the quest constructor is shown again, along with next.
        if (mode == 1) {
            view.setVisible(true);
        }

        next.setVisible(true);
    }
}
