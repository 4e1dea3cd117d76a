package app.flow;

import app.minigame.physics.Vec2;

/**
 * Base class for level objects that move along a {@link ChannelTrack}. Holds the shared
 * {@link ObjectParams} and exposes a per-frame hook and a draw hook.
 */
public class Behaviour {
    /**
     * Set by subclass constructors; null in the base class.
     */
    protected ObjectParams params;

    /** Per-frame tick. */
    public void update() {}

    /** Draws the object relative to the given camera position. */
    public void onHit(Vec2 globalPos) {}

}
