/*
 * Shared mutable state for one player, read and written by the modes, PlayerSprites and PlayerRig.
 * The modes update position and velocity in place. track, segment and offset record the ground
 * track the player is attached to. state 2 marks the player as inactive.
 */
package app.platformer.player;

import app.flow.ChannelTrack;
import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class PlayerState {
    public int direction;
    public LevelWorld terrain;
    public Vec2 position;
    public Vec2 anchor;
    public Vec2 size;
    public Vec2 velocity;
    public ChannelTrack track;
    public int segment;
    public int offset;
    private int baseSpeed;
    public boolean bounces;
    public int state;

    public PlayerState(LevelWorld grid) {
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
     * 50000*64/33 rounds down to 96969. That is multiplied by frameCost and shifted right by 6, so
     * frameCost 64 gives 96969 and frameCost 32 gives 48484.
     */
    public final int computeSpeed() {
        return this.baseSpeed * 64 / 33 * FrameTimer.frameCost >> 6;
    }

    public final void setSegmentOffset(int seg, int off) {
        this.segment = seg;
        this.offset = off;
    }

    /**
     * ModeMachine passes a hit's offset as seg and the hit's position as off.
     */
    public final void setTrack(ChannelTrack t, int seg, int off) {
        this.track = t;
        this.segment = seg;
        this.offset = off;
    }

    public final void setAnchor(Vec2 pos) {
        this.anchor.copyFrom(pos);
    }

    public final boolean isActive() {
        return this.state != 2;
    }
}
