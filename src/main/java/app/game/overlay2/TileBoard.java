/*
 * Manages sixteen clickable board slots, each made of a two-frame sprite and a marker camera at a
 * fixed map position. init builds them from the static tables, and update refreshes alpha, marker
 * state and effect stops each frame. press plays a slot's second frame until its animation
 * finishes. drawCounters renders slots in drawOrder and puts a count badge on unavailable slots
 * that hold items. The position, size and sprite tables are parallel, indexed by slot number, and
 * read through the arrays that init allocates.
 */
package app.game.overlay2;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.geometry2.Point2D;
import app.minigame4.MinigameManager;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class TileBoard {
    private static SpritePlayer[] sprites;
    private static Camera[] markers;
    private static boolean[] activated;
    /**
     * slotPositions and slotSizes are halved in place once when ServiceConfig.paused is set,
     * guarded by initialized.
     */
    private static int[][] slotPositions;
    private static int[][] slotSizes;
    private static short[][] spriteIds;
    private static int[] drawOrder;
    private static boolean initialized = false;

    static {
        slotPositions = new int[][]{{1138, 306}, {907, 378}, {486, 459}, {618, 820},
            {1078, 702}, {1655, 709}, {1349, 820}, {2215, 741}, {767, 621}, {2140, 377},
            {1607, 306}, {1788, 480}, {2113, 585}, {681, 435}, {2406, 535}, {1358, 564}};
        slotSizes = new int[][]{{280, 393}, {230, 300}, {220, 312}, {282, 148}, {300, 180},
            {450, 160}, {148, 129}, {420, 150}, {340, 204}, {300, 220}, {300, 220}, {300, 220},
            {300, 250}, {170, 200}, {170, 200}, {350, 180}};
        spriteIds = new short[][]{{12945, 12956},
            {12935, 12946}, {12936, 12947},
            {12937, 12948}, {12938, 12949},
            {12939, 12950}, {12940, 12951},
            {12941, 12952}, {12942, 12953},
            {12943, 12954}, {12958, 12959},
            {12944, 12955}, {12962, 12963},
            {12965, 12966}, {12967, 12968},
            {12969, 12970}};
        // drawOrder lists each of the sixteen slot indices exactly once and sets the back-to-front
        // draw order, independent of slot numbering.
        drawOrder = new int[]{2, 13, 1, 0, 15, 10, 11, 9, 8, 4, 6, 12, 5, 14, 7, 3};
    }

    public static int findHoveredSlot(Point2D point) {
        // Scanning starts at slot 0, and the first visible slot containing the point wins, so
        // overlapping slots resolve to the lower index. A result of -1 means no slot was hit.
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].containsPoint(point) && sprites[i].visible) {
                return i;
            }
        }
        return -1;
    }

    public static void init() {
        if (!initialized) {
            initialized = true;

            // Without the initialized guard, a second init would halve the shared tables again.
            if (ServiceConfig.paused) {
                for (int i = 0; i < slotPositions.length; i++) {
                    slotPositions[i][0] /= 2;
                    slotPositions[i][1] /= 2;
                }
                for (int i = 0; i < slotSizes.length; i++) {
                    slotSizes[i][0] /= 2;
                    slotSizes[i][1] /= 2;
                }
            }
        }

        sprites = new SpritePlayer[spriteIds.length];
        markers = new Camera[spriteIds.length];
        activated = new boolean[spriteIds.length];

        for (int i = 0; i < sprites.length; i++) {
            int w = slotSizes[i][0];
            int h = slotSizes[i][1];

            sprites[i] = new SpritePlayer(spriteIds[i]);
            sprites[i].setPosition(slotPositions[i][0], slotPositions[i][1]);
            sprites[i].setTarget(w, h);
            // setOrigin receives half the target size. For slot 0's 280 by 393 that is 140 by 196,
            // because integer division drops the half.
            sprites[i].setOrigin(w / 2, h / 2);
            sprites[i].cullMargin = 640;
            sprites[i].setFrame(0);

            // Unavailable slots are drawn at alpha 128 and available ones at 255; update reapplies
            // this rule every frame.
            if (!MinigameManager.isSlotAvailable(i)) {
                sprites[i].alpha = 128;
            } else {
                sprites[i].alpha = 255;
            }

            activated[i] = false;
            markers[i] = new Camera(475);
            markers[i].setFocusPosition(slotPositions[i][0], slotPositions[i][1]);

            // slot 10 is only shown when the network is ready
            boolean visible = ServiceConfig.networkReady || i != 10;
            sprites[i].visible = visible;
            markers[i].enabled = visible;
        }
    }

    public static void press(int index) {
        // press shows frame 1 and marks the slot activated. update returns it to frame 0 once the
        // frame animation reports that it has finished.
        sprites[index].setFrame(1);
        sprites[index].setOpacity(0);
        activated[index] = true;
    }

    public static void drawCounters(Point2D offset) {
        for (int i = 0; i < sprites.length; i++) {
            sprites[drawOrder[i]].draw(offset, 0);
            markers[drawOrder[i]].draw(offset, 0);
            int slot = drawOrder[i];
            int count = ServiceConfig.serviceTable.slots[slot].amount;
            // A counter appears only for a visible, currently unavailable slot with a positive
            // amount.
            if (count > 0 && sprites[slot].visible && !MinigameManager.isSlotAvailable(slot)) {
                Point2D focus = markers[slot].getFocus();
                focus.x -= offset.x;
                focus.y -= offset.y;
                // After the focus is moved into screen space by the offset, the badge image goes
                // 93 pixels left of it. The count text is centred on that x within the marker's
                // width and spans 36 pixels above and below focus.y.
                focus.x -= 93;
                Rect2 bounds = markers[slot].bounds;
                int width = bounds.right - bounds.left;
                TileCache.drawAt(483, focus.x, focus.y);
                TileCache.drawSprite(focus.x - width / 2, focus.y - 36, width, 72, "" + count, 0, 0, 99, true);
            }
        }
    }

    public static void dispose() {
        // The null check lets dispose run before init or a second time. Only the sprites reference
        // is nulled; the markers and activated arrays stay until the next init replaces them.
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = null;
                markers[i] = null;
            }
        }
        sprites = null;
    }

    public static void update() {
        // Each slot's effect stops while its sprite rests on frame 0. Slots 11 and 15 share effect
        // 1013, which stops only when both rest on frame 0.
        if (sprites[0].currentFrame == 0) {
            Effects.stopEffect(1014);
        }
        if (sprites[1].currentFrame == 0) {
            Effects.stopEffect(1001);
        }
        if (sprites[2].currentFrame == 0) {
            Effects.stopEffect(1009);
        }
        if (sprites[3].currentFrame == 0) {
            Effects.stopEffect(1010);
        }
        if (sprites[4].currentFrame == 0) {
            Effects.stopEffect(1002);
        }
        if (sprites[5].currentFrame == 0) {
            Effects.stopEffect(1011);
        }
        if (sprites[6].currentFrame == 0) {
            Effects.stopEffect(1003);
        }
        if (sprites[7].currentFrame == 0) {
            Effects.stopEffect(1004);
        }
        if (sprites[8].currentFrame == 0) {
            Effects.stopEffect(1000);
        }
        if (sprites[9].currentFrame == 0) {
            Effects.stopEffect(1012);
        }
        if (sprites[10].currentFrame == 0) {
            Effects.stopEffect(1016);
        }
        if (sprites[11].currentFrame == 0 && sprites[15].currentFrame == 0) {
            Effects.stopEffect(1013);
        }
        if (sprites[12].currentFrame == 0) {
            Effects.stopEffect(1029);
        }
        if (sprites[13].currentFrame == 0) {
            Effects.stopEffect(1035);
        }
        if (sprites[14].currentFrame == 0) {
            Effects.stopEffect(1041);
        }

        for (int i = 0; i < sprites.length; i++) {
            if (!MinigameManager.isSlotAvailable(i)) {
                sprites[i].alpha = 128;
            } else {
                sprites[i].alpha = 255;
            }
            sprites[i].update();
            markers[i].updateTime();
            // Only slots that press started are reset, so a slot that is merely resting on frame 0
            // is left alone.
            if (activated[i] && sprites[i].frames.isFinished()) {
                sprites[i].setFrame(0);
                activated[i] = false;
            }
        }

        for (int i = 0; i < sprites.length; i++) {
            // Marker state is recomputed from availability and the slot 10 network rule on every update.
            markers[i].enabled = !MinigameManager.isSlotAvailable(i)
                    && (ServiceConfig.networkReady || i != 10);
        }
    }
}
