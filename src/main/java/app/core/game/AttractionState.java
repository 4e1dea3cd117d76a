package app.core.game;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.ranch.buildings.BuildingRegistry;

/**
 * Object with a sprite chosen randomly from spriteIds, a random variant
 * (0 or 1) and a random horizontal value.
 */
public final class AttractionState {

    /** Variant sprite ID configurations. One randomly chosen per instance. */
    private short[][] spriteIds = {
            { 16605, 16606, 16606 }
    };

    short[][] frameIds = {
            { 1386 }
    };

    /** The current animated sprite. */
    public Sprite sprite;

    /** Random variant, 0 or 1. */
    public byte variant;

    /** Random value between 200 and the first building X position. */
    public int wanderRange;

    /** Clip area. */
    public Rect2 bounds;

    /** Position vector. */
    public Vector2i position;

    /** Pair of values, halved when ServerConfig.tutorialDone is set. */
    public int[] sizes = { 608, 1126 };

    /** Cull margin (static, shared). */
    public static int margin;

    /**
     * Constructor. Randomly selects a sprite, variant and horizontal value.
     */
    public AttractionState() {
        // margin is static, so every new instance writes it for all instances.
        margin = 320;
        // spriteIds has one row, so the index is always 0.
        int idx = MersenneRandom.nextRange(0, spriteIds.length - 1);
        this.sprite = new Sprite(spriteIds[idx]);
        this.sprite.setFrame(0);
        this.sprite.setTransform(9290);
        this.variant = (byte) MersenneRandom.nextRange(0, 1);
        this.wanderRange = MersenneRandom.nextRange(200, BuildingRegistry.getFirstX());
        this.sprite.setZoom(65536);
        this.bounds = new Rect2();
        this.position = new Vector2i();
        // sizes is a per-instance array, so each instance halves its own copy exactly once.
        // 608x1126 becomes 304x563.
        if (ServerConfig.tutorialDone) {
            this.sizes[0] /= 2;
            this.sizes[1] /= 2;
        }
    }
}
