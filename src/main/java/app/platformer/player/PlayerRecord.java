/*
 * Holds one player's motion data: position, anchor, size, velocity, track attachment, direction, a
 * bounce flag and a state code. Its fields mirror PlayerState, but most are package-private.
 */
package app.platformer.player;

import app.flow.ChannelTrack;
import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class PlayerRecord {
    int direction;
    LevelWorld terrain;
    public Vec2 position;
    public Vec2 anchor;
    public Vec2 size;
    Vec2 velocity;
    ChannelTrack track;
    int segment;
    int offset;
    private int baseSpeed;
    boolean bounces;
    public int state;

    public PlayerRecord(LevelWorld grid) {
        this.direction = 1;
        this.terrain = grid;

        this.position = new Vec2();
        this.anchor = new Vec2();
        this.size = new Vec2(983040, 655360);
        this.velocity = new Vec2();

        this.track = null;
        this.segment = 0;
        this.offset = 0;
        this.baseSpeed = 50 * 1000;
        this.bounces = true;
        this.state = 0;
    }

    /**
     * Multiplying before dividing keeps precision. 50000*64 is 3200000, and dividing by 33 gives
     * 96969. That value is multiplied by frameCost and shifted right by 6, so frameCost 64 yields
     * 96969.
     */
    public final int computeSpeed() {
        return this.baseSpeed * 64 / 33 * FrameTimer.frameCost >> 6;
    }

    public final void setSegmentOffset(int seg, int off) {
        this.segment = seg;
        this.offset = off;
    }

    public final void setTrack(ChannelTrack t, int seg, int off) {
        this.track = t;
        this.segment = seg;
        this.offset = off;
    }

    public final void setAnchor(Vec2 pos) {
        this.anchor.copyFrom(pos);
    }

    /**
     * Only state 2 counts as inactive.
     */
    public final boolean isActive() {
        return this.state != 2;
    }
}
