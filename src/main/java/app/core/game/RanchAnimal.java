package app.core.game;

import app.cooking.view.BuffetManager;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import game.fog.FogGrid;
import b.a.a.d.p.geometry.Rect2;
import app.evtanex.StringTable;
import app.game.soap.ExtraData;
import app.game.soap.ShopData;
import app.geom2.Vector2i;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.ranch.buildings.BuildingRegistry;
import app.viewport.Viewport;

/**
 * Ranch animal drawn at its building slot. While its timer runs the
 * animal is dimmed, an overlay sprite is shown and a countdown is drawn.
 * Animal sprites are chosen by kind and variant from the shop data.
 */
public final class RanchAnimal {

    /** All animal sprite ID variants per kind. */
    public static short[][] animalSpriteIds = {
        { 16566, 16567, 16568 },
        { 15709 },
        {
            15695, 15700, 15702, 15711, 15715, 15719,
            15720, 15722, 15725, 15730, 15696, 15697,
            15698, 15699, 15701, 15703, 15704, 15705,
            15706, 15707, 15708, 15710, 15712, 15713,
            15714, 15716, 15717, 15718, 15721, 15724,
            15726, 15727, 15728, 15729, 15731, 15732,
            15733, 15734, 15735, 15736
        },
        {
            15737, 15746, 15747, 15748, 15757, 15761,
            15762, 15759, 15738, 15739, 15740, 15741,
            15742, 15743, 15744, 15745, 15749, 15750,
            15752, 15753, 15754, 15755, 15756, 15758,
            15759, 15760, 15763, 15764, 15766, 15767,
            15768, 15770, 15771, 15772, 15777
        },
        {
            16518, 16519, 16520, 16521, 16522, 16523,
            16524, 16525, 16526, 16527, 16528, 16529,
            16530, 16531, 16532, 16533, -291, 15779,
            15780, 15781, 15782, 15783, 15784, 15790,
            15785, 15786, 15787, 15788, 15789, 15791,
            15792, 15793, 15794, 15795, 15796, 15797,
            15798, 15799, 15800, 15801, 15802, 15803,
            15804, 15805, 15806, 15807, 15808, 15809,
            15810, 15811, 15812, 15813, 15814, 15815,
            15816, 15817, 15818
        },
        {
            15832, 15851, 16534, 16535, 16536, 16537,
            16538, 15833, 15834, 15835, 15836, 15837,
            15838, 15839, 15840, 15841, 15842, 15843,
            15844, 15847, 15848, 15849, 15850, 15845,
            15846, 15852, 15853, 15854, 15855, 15856,
            15857, 15819, 15820, 15821, 15822, 15823,
            15824, 15825, 15827, 15828, 15829, 15826,
            15830, 15831
        }
    };

    /**
     * Second frame ID per kind and variant, used as the sprite's second
     * frame.
     */
    public static short[][] animalFrameIds = {
        { 16566, 16567, 16568 },
        { 15709 },
        {
            15695, 15700, 15702, 15711, 15715, 15719,
            15720, 15722, 15725, 15730, 15696, 15697,
            15698, 15699, 15701, 15703, 15704, 15705,
            15706, 15707, 15708, 15710, 15712, 15713,
            15714, 15716, 15717, 15718, 15721, 15724,
            15726, 15727, 15728, 15729, 15731, 15732,
            15733, 15734, 15735, 15736
        },
        {
            15737, 15746, 15747, 15748, 15757, 15761,
            15762, 15759, 15738, 15739, 15740, 15741,
            15742, 15743, 15744, 15745, 15749, 15750,
            15752, 15753, 15754, 15755, 15756, 15758,
            15759, 15760, 15763, 15764, 15766, 15767,
            15768, 15770, 15771, 15772, 15777
        },
        {
            16518, 16519, 16520, 16521, 16522, 16523,
            16524, 16525, 16526, 16527, 16528, 16529,
            16530, 16531, 16532, 16533, -291, 15779,
            15780, 15781, 15782, 15783, 15784, 15790,
            15785, 15786, 15787, 15788, 15789, 15791,
            15792, 15793, 15794, 15795, 15796, 15797,
            15798, 15799, 15800, 15801, 15802, 15803,
            15804, 15805, 15806, 15807, 15808, 15809,
            15810, 15811, 15812, 15813, 15814, 15815,
            15816, 15817, 15818
        },
        {
            15832, 15851, 16534, 16535, 16536, 16537,
            16538, 15833, 15834, 15835, 15836, 15837,
            15838, 15839, 15840, 15841, 15842, 15843,
            15844, 15847, 15848, 15849, 15850, 15845,
            15846, 15852, 15853, 15854, 15855, 15856,
            15857, 15819, 15820, 15821, 15822, 15823,
            15824, 15825, 15827, 15828, 15829, 15826,
            15830, 15831
        }
    };

    /** Cull margin around the view. */
    private static int margin;
    /** Maps the shop data height to the animal type. */
    private static int[] zOrder = { 1, 0, 2, 3, 4, 5 };

    /** Overlay sprite shown while the timer runs. */
    private Sprite shadowSprite;
    /** Main animal sprite. */
    private Sprite sprite;
    /** Optional viewport, advanced on update when set. */
    private Viewport nameTag;
    /** Optional viewport, advanced on update when set. */
    private Viewport shadow;
    /** Optional interpolator, advanced on update when the viewports are set. */
    private Interpolator timer;

    /** Animal kind - row index into animalSpriteIds. */
    private int kind;

    /** Animal variant - column index into animalSpriteIds. */
    private int variant;

    /** Frame counter, initialized to 0. */
    private int frame;

    /** X value from Effects for the sprite transform. */
    private int offsetX;

    /** Y value from Effects for the sprite transform. */
    private int offsetY;

    /** Spawn slot ID. */
    private int spawnId;

    /** Visible side (0 or 1). */
    private int side;

    /** Type looked up from zOrder. */
    public int type;

    /** Absolute draw position. */
    private Vector2i center;

    /** Culling area. */
    private Rect2 bounds;

    /** Whether the expiration time has not been reached yet. */
    private boolean hungry;

    /** Selection flag, initialized to false. */
    private boolean selected;

    /** Expiration timestamp. */
    private long expiresAt;

    /** Shop data this animal was built from. */
    private ShopData data;

    /**
     * Extra data carrying display offsets and the sprite transform.
     */
    private ExtraData info;

    /** Spawn position. */
    private Vector2i spawnPoint;

    /**
     * Construct a ranch animal from the given shop data.
     *
     * @param data the shop data holding animal type and kind
     * @param info the extra data with display metadata
     */
    public RanchAnimal(ShopData data, ExtraData info) {
        // margin is static and is reset on every construction.
        RanchAnimal.margin = 320;
        // The side comes from the slot parity, so an animal shows on only one of the two views.
        this.side = data.attractionNr % 2;
        // data.itemType indexes both zOrder and the sprite tables, so it must be 0 to 5.
        this.type = zOrder[data.itemType];
        this.center = new Vector2i();
        this.bounds = new Rect2();
        this.data = data;
        this.spawnId = data.attractionNr;
        this.spawnPoint =
                new Vector2i(BuildingRegistry.positionFor(this.spawnId));
        this.kind = data.itemType;
        // data.itemId indexes the variant. The rows have different lengths (row 0 has 3 and row 1
        // has 1), so a valid level depends on the kind.
        this.variant = data.itemId;
        this.frame = 0;
        this.info = info;
        this.selected = false;
        // Expiry comes from data.finishTime, in the same units as getElapsedSeconds.
        this.expiresAt = data.finishTime;
        this.shadowSprite = new Sprite((short) 14573);
        this.shadowSprite.setTransform(4881);
        short[] iframes = new short[2];
        iframes[0] = animalSpriteIds[this.kind][this.variant];
        iframes[1] = animalFrameIds[this.kind][this.variant];
        this.sprite = new Sprite(iframes);
        this.sprite.setFrame(0);
        // The transform is shifted by itemType, and the X and Y offsets are read from that same
        // shifted transform.
        int transform = 9290 + this.info.itemType;
        this.sprite.setTransform(transform);
        this.sprite.setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
        this.offsetX = Effects.getOffsetX(transform);
        this.offsetY = Effects.getOffsetY(transform);
        this.layout();
        // Start handling only runs while time remains and BuffetManager is not busy.
        if ((int) (this.expiresAt - CurrencyLedger.getElapsedSeconds())
                > 0 && !BuffetManager.isBusy()) {
            StringTable.getString(3670033);
            int lvl = this.spawnId;
            int id = this.info.slotId;
            CurrencyLedger.onStart();
        }
    }

    /**
     * Recompute the center position from spawn point and
     * display offsets.
     */
    private void layout() {
        // Re-read from the registry on every visible update, so the animal follows its building
        // slot.
        Vector2i spawn = BuildingRegistry.positionFor(this.spawnId);
        Vector2i cp = this.center;
        int x = spawn.x + this.info.posX;
        int y = spawn.y + this.info.posY;
        cp.setXY(x, y);
        this.sprite.setPosition(this.center);
        this.shadowSprite.setPosition(this.center);
    }

    /** Get the animal variant. */
    public final int getVariant() {
        return this.variant;
    }

    /** Get remaining time until the animal expires, never negative. */
    public final long getRemainingTime() {
        long remaining =
                Math.max(0L,
                        this.expiresAt
                                - CurrencyLedger
                                        .getElapsedSeconds());
        return remaining;
    }

    /** Get the shop data for this animal. */
    public final ShopData getData() {
        return this.data;
    }

    /** Get the extra display info for this animal. */
    public final ExtraData getInfo() {
        return this.info;
    }

    /** Reset the expiration time to now. */
    public final void resetTimeout() {
        // Expiry becomes now. Because update compares strictly, the animal stops being hungry on
        // its next visible update.
        this.expiresAt = CurrencyLedger.getElapsedSeconds();
        int lvl = this.spawnId;
        int id = this.info.slotId;
        CurrencyLedger.onStop();
    }

    /**
     * Per-tick update: update animation, timer state and visibility.
     *
     * @param delta elapsed ms
     */
    public final void update(int delta) {
        // bounds come from the last matching draw. Until then nothing here runs, including the
        // hungry flag.
        if (this.sprite.intersects(this.bounds)) {
            this.hungry =
                    CurrencyLedger.getElapsedSeconds()
                            < this.expiresAt;
            this.layout();
            int a;
            if (this.hungry) {
                // 85 is a third of 255, so the animal is dimmed while its timer runs.
                a = 85;
            } else {
                a = 255;
            }
            this.sprite.alpha = a;
            this.sprite.advance(delta);
            this.shadowSprite.visible = this.hungry;
            this.shadowSprite.advance(delta);
            // Once the second frame's animation ends, the sprite returns to frame 0.
            if (this.sprite.animation.isDone()
                    && this.sprite.currentIndex == 1) {
                this.sprite.setFrame(0);
            }
            // Only nameTag is null-checked. shadow and timer must be set whenever nameTag is.
            if (this.nameTag != null) {
                this.shadow.advance();
                this.nameTag.advance();
                this.timer.advance();
            }
            // Hidden while the building slot is ready, which also makes isHit return false.
            this.sprite.visible =
                    !BuildingRegistry.isReady(this.spawnId);
        }
    }

    /**
     * Draw the animal on the given side if it belongs to it.
     *
     * @param side the checking side
     * @param pos  the scroll offset
     */
    public final void draw(int side, Vector2i pos) {
        if (this.side == side) {
            this.bounds.left = pos.x - margin;
            this.bounds.top = pos.y - margin;
            this.bounds.right =
                    this.bounds.left + 1280 + (margin << 1);
            this.bounds.bottom =
                    this.bounds.top + 768 + (margin << 1);
            if (this.sprite.intersects(this.bounds)) {
                this.sprite.drawLayers(pos, 0);
                this.shadowSprite.drawLayers(pos, 0);
                // getRemainingTime never goes below 0, so the countdown disappears at expiry.
                int remaining = (int) this.getRemainingTime();
                if (remaining > 0) {
                    int tx =
                            this.shadowSprite.getTargetPosition().x;
                    int ty =
                            this.shadowSprite.getTargetPosition().y;
                    int tx2 =
                            this.shadowSprite.getPosition().x - pos.x;
                    int tx3 =
                            this.shadowSprite.getPosition().y;
                    // Places the text 26 px above the overlay's target offset, in screen space.
                    int timerY = tx3 - pos.y - ty - 26;
                    String timerText =
                            CurrencyLedger.formatDuration(
                                    remaining);
                    // The measured width is halved to centre the countdown on the overlay x.
                    FogGrid.drawText(
                            tx2
                                    - TextLayout.measureText(
                                            timerText, 2) / 2,
                            timerY,
                            TextLayout.measureText(timerText, 2),
                            65536, timerText, 2, 0, 65536,
                            true);
                }
            }
        }
    }

    /** Get the timer state. */
    public final boolean isHungry() {
        return this.hungry;
    }

    /**
     * Check if the given point hits this animal.
     *
     * @param point the point to test
     * @return true if the sprite contains the point and is visible
     */
    public final boolean isHit(Vector2i point) {
        // Hidden animals cannot be hit even when the point lies inside the sprite.
        return this.sprite.containsPoint(point)
                && this.sprite.visible;
    }

    /** Get the spawn slot ID. */
    public final int getSpawnId() {
        return this.spawnId;
    }
}
