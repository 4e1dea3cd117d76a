/*
 * Shows one HUD slot sprite at a building layout point, with its frame chosen by a level. draw
 * culls it against the camera view grown by padding and stores that area, which onClick then uses.
 * setDimmed halves the opacity of slots at level 2 and above. The dimmed flag is static and shared
 * by every slot, and each constructor resets it.
 */
package app.game.battle;

import app.game.world.view.HudLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.util.StringTable;

public final class HudSlot {
    /**
     * Frames of each slot's Viewport; the level selects one of them.
     */
    public static int[] spriteIds = new int[]{1111, 1112, 1107, 1107, 1110, 1109, 1108, 466, 1114, 1115, 1116, 466,
            1117};
    /**
     * String ids looked up by getText at the same index.
     */
    public static int[] frameIds = new int[]{1507328, 1507328, 1507328, 1507329, 1507332, 1507331, 1507333, 1507328,
            1507334, 1507335, 1507330, 1507328, 1507336};
    private static int padding = 80;
    /**
     * Static and shared; the constructor resets it to false.
     */
    private static boolean dimmed = false;
    public static final int[] zoomLevels = new int[]{2, 3, 4, 5, 6, 8, 9, 10, 12};
    private int originX;
    private int originY;
    private app.view.camera.Viewport sprite;
    private Rect2 hitBox = new Rect2();
    private int level = 0;

    public HudSlot(int id, int originX, short originY) {
        this.originX = originX;
        this.originY = originY;
        this.sprite = new app.view.camera.Viewport(spriteIds);
        this.sprite.setPosition(HudLayout.getSlotPoint(originX, originY));
        this.sprite.select(this.level);
        dimmed = false;
    }

    public static int spriteIdAt(int index) {
        return spriteIds[index];
    }

    public static String getText(int index) {
        return StringTable.getString(frameIds[index]);
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Commits the pending sprite selection when the sprite overlaps the area stored by the last
     * draw.
     */
    public final void onClick(int delta) {
        if (this.sprite.intersects(this.hitBox)) {
            this.sprite.commitSelection();
        }

    }

    /**
     * The 640x384 view grown by 80 on each side (800x544) is stored for culling and for onClick.
     */
    public final void draw(Point camera) {
        this.hitBox.left = camera.x - padding;
        this.hitBox.top = camera.y - padding;
        this.hitBox.right = this.hitBox.left + 640 + padding * 2;
        this.hitBox.bottom = this.hitBox.top + 384 + padding * 2;
        if (this.sprite.intersects(this.hitBox)) {
            this.sprite.render(camera, 0);
        }

    }

    public final void setDimmed(boolean value) {
        dimmed = value;
        // Only slots at level 2 or above are dimmed, to alpha 128; all others are restored to 255.
        if (dimmed && this.level >= 2) {
            this.sprite.alpha = 128;
        } else {
            this.sprite.alpha = 255;
        }
    }

    public final boolean containsPoint(Point point) {
        return this.sprite.containsPoint(point.x, point.y);
    }

    /**
     * The level is used directly as the Viewport frame index, so it must be within spriteIds.
     */
    public final void setLevel(int level) {
        this.level = level;
        this.sprite.select(this.level);
    }
}
