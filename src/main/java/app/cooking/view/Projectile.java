package app.cooking.view;

import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.game.hud.panel2.HudLayout;
import app.game.hud.panel2.ZoneRegistry;
import app.game.soap.Consumable;
import app.game.soap.IntBlock4;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.media.Sprite;

/**
 * One placed consumable on a slot: looks up its spec and path, positions its sprite, and tracks its expiry time.
 */
public final class Projectile {

    // padding beyond the 1280x768 view when computing the off-screen cull rectangle
    private static int margin;

    // sprite frames indexed by the spec's frame row and column
    public static short[][] frameIds = new short[][] {
        { (short) 15253, (short) 15254, (short) 15255, (short) 15256, (short) 15257, (short) 15258, (short) 15259, (short) 15260, (short) 15261, (short) 15262, (short) 15263, (short) 15264, (short) 15265, (short) 15266, (short) 15267, (short) 15268, (short) 15269, (short) 15270, (short) 15271, (short) 15272, (short) 15274, (short) 15275, (short) 15276, (short) 15277, (short) 15278, (short) 15279, (short) 15280, (short) 15281, (short) 15282, (short) 15273 },
        { (short) 15193, (short) 15194, (short) 15195, (short) 15196, (short) 15197, (short) 15198, (short) 15199, (short) 15200, (short) 15201, (short) 15202, (short) 15203, (short) 15204, (short) 15205, (short) 15206, (short) 15207, (short) 15208, (short) 15209, (short) 15210, (short) 15211, (short) 15212, (short) 15214, (short) 15215, (short) 15216, (short) 15217, (short) 15218, (short) 15219, (short) 15220, (short) 15221, (short) 15222, (short) 15213 },
        { (short) 15223, (short) 15224, (short) 15225, (short) 15226, (short) 15227, (short) 15228, (short) 15229, (short) 15230, (short) 15231, (short) 15232, (short) 15233, (short) 15234, (short) 15235, (short) 15236, (short) 15237, (short) 15238, (short) 15239, (short) 15240, (short) 15241, (short) 15242, (short) 15244, (short) 15245, (short) 15246, (short) 15247, (short) 15248, (short) 15249, (short) 15250, (short) 15251, (short) 15252, (short) 15243 }
    };

    // horizontal offset added to the sprite position, indexed by the spec's frame row
    private int[] yOffsets = new int[] { 0, -50, 0 };
    // consumable data for this type
    private Consumable spec;
    private short kind;
    private int tile;
    private Sprite sprite;
    // zone path looked up for this spec, kind and tile
    private ProjectilePath path;
    // time at which this item expires
    private long expireTime;
    // cull rectangle around the current view
    private Rect2 hitBox;

    public Projectile(int projectileType, short squadKind, int slotIndex, long expireTime) {
        // The field is static, so every new Projectile rewrites it, and all of them share 160.
        margin = 160;
        this.hitBox = new Rect2();
        // projectileType indexes consumables directly rather than searching by id.
        this.spec = ServerConfig.gameData.consumables[projectileType];
        int frameRow = this.spec.frameRow;
        int frameCol = this.spec.frameCol;
        this.kind = squadKind;
        this.tile = slotIndex;
        // frameRow must be 0-2 and frameCol 0-29 to index this table. frameRow also indexes
        // yOffsets.
        this.sprite = new Sprite(frameIds[frameRow][frameCol]);
        Vector2i spawnPos = HudLayout.slotPosition(slotIndex, squadKind);
        this.path = ZoneRegistry.findZone(this.spec.zoneId, squadKind, slotIndex);
        // The zone's block supplies the offset from the slot position: posX goes to X, posY to Y.
        IntBlock4 block = ServerConfig.gameData.intBlocks[this.path.getBlockIndex()];
        spawnPos.x += block.posX;
        spawnPos.y += block.posY;
        // Row 1 moves 50 pixels left. Rows 0 and 2 stay in place.
        spawnPos.x += this.yOffsets[this.spec.frameRow];
        this.sprite.setTransform(5370);
        this.sprite.setTarget(Effects.widthOf(5370), Effects.heightOf(5370));
        this.sprite.setCurrentPosition(Effects.widthOf(5370) / 2, Effects.originOf(5370));
        this.sprite.setPosition(spawnPos);
        this.expireTime = expireTime;
    }


    public final int getTile() {
        return this.tile;
    }

    public final long getExpireTime() {
        return this.expireTime;
    }

    // returns the sprite's position
    public final Vector2i getSpritePos() {
        return this.sprite.getPosition();
    }

    public final Consumable getSpec() {
        return this.spec;
    }

    public final short getKind() {
        return this.kind;
    }

    // advances the sprite while it is on screen
    public final void advance(int delta) {
        // hitBox is only set in setPosition, so this tests against the view from the latest draw
        // pass.
        if (this.sprite.collidesWith(this.hitBox)) {
            this.sprite.advance(delta);
        }
    }

    // updates the off-screen cull rectangle, then draws the sprite if on screen
    public final void setPosition(Vector2i camera) {
        this.hitBox.left = camera.x - margin;
        this.hitBox.top = camera.y - margin;
        // The view is 1280x768 plus 160 on each side, giving 1600x1088. Camera (0, 0) gives left
        // -160, top -160, right 1440, bottom 928.
        this.hitBox.right = this.hitBox.left + 1280 + margin * 2;
        this.hitBox.bottom = this.hitBox.top + 768 + margin * 2;
        if (this.sprite.collidesWith(this.hitBox)) {
            this.sprite.drawLayers(camera, 0);
        }
    }

    // hides the sprite when hidden is true
    public final void setVisible(boolean hidden) {
        // The argument is inverted: true hides the sprite, false shows it.
        this.sprite.visible = !hidden;
    }

    // returns true once the expiry time has been reached
    public final boolean isExpired() {
        // expireTime must be on the same seconds clock as getElapsedSeconds. Equal times already
        // count as expired.
        return this.expireTime - CurrencyLedger.getElapsedSeconds() <= 0L;
    }

    // returns true if the sprite overlaps the given rectangle
    public final boolean collidesWith(Rect2 rect) {
        return this.sprite.collidesWith(rect);
    }

    public final int getRange() {
        return this.spec.range;
    }

    public final long getCooldown() {
        return this.spec.cooldown;
    }

    public final int getMaxHp() {
        return this.spec.maxHp;
    }
}
