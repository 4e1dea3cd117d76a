package app.core.game;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import b.a.a.d.p.geometry.Rect2;
import app.cooking.view.GuestPanel;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.ranch.buildings.BuildingRegistry;

/**
 * Ambient sprite that moves back and forth horizontally between 0 and
 * BuildingRegistry.getFirstX() on one of two rows, flipping with its
 * direction.
 */
public final class Butterfly {

    /** Movement speed in pixels per second, capped at 16 per update. */
    private static int amplitude = 130;
    /** Y positions for variant 0 and variant 1. */
    private static int[] offsets = { 708, 1226 };
    /** Cull margin around the view. */
    private static int margin = 320;
    /** Whether this is the first instance (for one-time static init). */
    private static boolean initialized = false;

    /** Rendered sprite. */
    private Sprite sprite;
    /** View side this butterfly visits (0 or 1). */
    private byte variant;
    /** Current horizontal position. */
    private int height;
    /** Whether moving toward smaller x. */
    private boolean rising;
    /** Cull area. */
    private Rect2 bounds;

    /**
     * Construct a butterfly.
     *
     * @param side subtracted from the random starting x position
     */
    public Butterfly(int side) {
        // amplitude and offsets are static and shared. The flag keeps them from being halved again
        // by later butterflies.
        if (!initialized) {
            initialized = true;
            if (ServerConfig.tutorialDone) {
                amplitude /= 2;
                offsets[0] /= 2;
                offsets[1] /= 2;
            }
        }
        int idx = MersenneRandom.nextRange(0,
                GuestPanel.normalSpriteIds.length - 1);
        this.sprite = new Sprite(GuestPanel.normalSpriteIds[idx][1]);
        this.sprite.setTransform(7170);
        this.variant = (byte) MersenneRandom.nextRange(0, 1);
        // Subtracting side can make the start negative. A butterfly moving left then turns on its
        // first update.
        this.height = MersenneRandom.nextRange(0,
                BuildingRegistry.getFirstX()) - side;
        this.rising = MersenneRandom.nextRange(0, 1) == 0;
        this.sprite.setZoom(49152);
        this.bounds = new Rect2();
    }

    /**
     * Update: advance position and animation, turning at the edges.
     * Flips the sprite based on direction.
     *
     * @param delta elapsed ms
     */
    public final void update(int delta) {
        // Integer step per update: at 130 px/s a 50 ms delta moves 6 px. Deltas under 8 ms move 0.
        // The 16 px cap applies from about 124 ms up. At the halved 65 px/s, deltas under 16 ms do
        // not move at all.
        int dh = Math.min(16, amplitude * delta / 1000);
        if (this.rising) {
            this.height -= dh;
            // It turns only after crossing an edge, so the position can pass 0 or getFirstX() by
            // up to 16 px.
            if (this.height < 0) {
                this.rising = false;
            }
        } else {
            this.height += dh;
            if (this.height > BuildingRegistry.getFirstX()) {
                this.rising = true;
            }
        }
        this.sprite.setPosition(this.height, offsets[this.variant]);
        // The sprite is flipped while moving toward smaller x.
        this.sprite.flipped = this.rising;
        // bounds are only filled by draw on the matching side. Before that, or on the other side,
        // the animation does not advance.
        if (this.sprite.intersects(this.bounds)) {
            this.sprite.advance(delta);
        }
    }

    /**
     * Draw the butterfly if it belongs to this side.
     *
     * @param side the side checking visibility
     * @param pos  scroll offset
     */
    public final void draw(int side, Vector2i pos) {
        if (this.variant == side) {
            this.bounds.left = pos.x - margin;
            this.bounds.top = pos.y - margin;
            this.bounds.right = this.bounds.left + 1280
                    + (margin << 1);
            this.bounds.bottom = this.bounds.top + 768
                    + (margin << 1);
            if (this.sprite.intersects(this.bounds)) {
                this.sprite.drawLayers(pos, 0);
            }
        }
    }
}
