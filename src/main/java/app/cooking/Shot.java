/*
 * Places one consumable on the board. Its spec, taken from the shared consumable table, picks the
 * frame and supplies damage, cooldown and width. Its start point is the HUD position for its stage
 * and kind, moved by the placement reached through OverlayRegistry and by a per-row offset. moveTo
 * sets the cull rectangle that advance also tests. isExpired compares the stored deadline with
 * CurrencyTracker's play time.
 */
package app.cooking;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.game.board3.HudLayout;
import app.game.board3.OverlayRegistry;
import app.geometry2.Point2D;
import app.webservice.Consumable;
import app.webservice.Placement;

public final class Shot {
    private static int margin;
    /**
     * Three rows of thirty frame ids, addressed by the spec's frameRow and then frameCol.
     */
    public static short[][] frameTable = new short[][]{new short[]{15253, 15254, 15255, 15256, 15257, 15258, 15259, 15260, 15261, 15262, 15263, 15264, 15265, 15266, 15267, 15268, 15269, 15270, 15271, 15272, 15274, 15275, 15276, 15277, 15278, 15279, 15280, 15281, 15282, 15273}, new short[]{15193, 15194, 15195, 15196, 15197, 15198, 15199, 15200, 15201, 15202, 15203, 15204, 15205, 15206, 15207, 15208, 15209, 15210, 15211, 15212, 15214, 15215, 15216, 15217, 15218, 15219, 15220, 15221, 15222, 15213}, new short[]{15223, 15224, 15225, 15226, 15227, 15228, 15229, 15230, 15231, 15232, 15233, 15234, 15235, 15236, 15237, 15238, 15239, 15240, 15241, 15242, 15244, 15245, 15246, 15247, 15248, 15249, 15250, 15251, 15252, 15243}};
    /**
     * X shift per frameRow: row 1 starts 50 pixels left, rows 0 and 2 are not moved. frameRow must
     * be 0 to 2 for this table and frameTable.
     */
    private int[] spawnOffset = new int[]{0, -50, 0};
    private long expiresAt;
    private int stage;
    private Rect2 bounds;
    private TrainView path;
    private short kind;
    private SpritePlayer sprite;
    private Consumable spec;

    public Shot(int consumableIndex, short kind, int stage, long expiresAt) {
        margin = 160;
        this.bounds = new Rect2();
        this.spec = ServiceConfig.serviceTable.consumables[consumableIndex];
        int frameRow = this.spec.frameRow;
        int frameCol = this.spec.frameCol;
        this.kind = kind;
        this.stage = stage;
        this.sprite = new SpritePlayer(frameTable[frameRow][frameCol]);
        Point2D positionFor = HudLayout.positionFor(stage, kind);
        // The slot of the path found here selects the placement. Its top field is added to x and
        // its right field to y.
        this.path = OverlayRegistry.findBySlot(this.spec.slot, kind, stage);
        Placement placement = ServiceConfig.serviceTable.placements[this.path.getSlot()];
        positionFor.x += placement.top;
        positionFor.y += placement.right;
        positionFor.x += this.spawnOffset[this.spec.frameRow];
        this.sprite.setFromPacked(5370);
        this.sprite.setTarget(Effects.widthOf(5370), Effects.heightOf(5370));
        this.sprite.setOrigin(Effects.widthOf(5370) / 2, Effects.originYOf(5370));
        this.sprite.setPosition(positionFor);
        this.expiresAt = expiresAt;
    }

    public final int getStage() {
        return this.stage;
    }

    public final long getExpiresAt() {
        return this.expiresAt;
    }

    /**
     * Returns the sprite's position point, not a rectangle.
     */
    public final Point2D getBounds() {
        return this.sprite.getPosition();
    }

    public final Consumable getSpec() {
        return this.spec;
    }

    public final short getKind() {
        return this.kind;
    }

    public final void advance(int elapsed) {
        if (this.sprite.intersects(this.bounds)) {
            this.sprite.advance(elapsed);
        }
    }

    /**
     * Same culling as in Player.moveTo: a 1280 by 768 view around the point, grown by margin on
     * every side. advance uses the rectangle set here.
     */
    public final void moveTo(Point2D point2D) {
        this.bounds.left = point2D.x - margin;
        this.bounds.top = point2D.y - margin;
        this.bounds.right = this.bounds.left + 1280 + (margin * 2);
        this.bounds.bottom = this.bounds.top + 768 + (margin * 2);
        if (this.sprite.intersects(this.bounds)) {
            this.sprite.draw(point2D, 0);
        }
    }

    /**
     * The flag is inverted, so passing true hides the sprite.
     */
    public final void setShown(boolean hidden) {
        this.sprite.visible = !hidden;
    }

    public final boolean collidesWith(Rect2 rect2) {
        return this.sprite.intersects(rect2);
    }

    /**
     * Expired once play time reaches expiresAt, including the moment the two are equal.
     */
    public final boolean isExpired() {
        return this.expiresAt - CurrencyTracker.playTimeSeconds() <= 0;
    }

    public final int getDamage() {
        return this.spec.damage;
    }

    public final long getCooldown() {
        return this.spec.cooldown;
    }

    public final int getWidth() {
        return this.spec.width;
    }
}
