package app.platformer.player;

import b.a.a.d.p.geometry.Rect2;
import app.flow.ChannelSlot;
import app.flow.LevelWorld;
import app.fx.tween.FrameTimer;
import app.minigame.physics.Vec2;

public final class RailMode extends PlayerMode {
    private Vec2 probe;
    private ChannelSlot hit;
    private Rect2 hitInfo;

    public RailMode(PlayerState p, PlayerSprites s, ModeMachine m) {
        this.player = p;
        this.sprites = s;
        this.machine = m;
        this.probe = new Vec2();
        this.hit = new ChannelSlot();
        this.hitInfo = new Rect2();
    }

    @Override
    public final void enter() {
        this.sprites.setPose(3); // hit effect
    }

    /**
     * Free movement with gravity. Applies velocity to (probe = pos + vel), then
     * calls findHit to check ground collision. If a track is found, transitions
     * to WaitMode. Otherwise updates pos = probe directly
     * (simple position, no wall collision resolution).
     */
    @Override
    public final void update() {
        Vec2 vel = this.player.velocity;
        Vec2 pos = this.player.position;
        Vec2 size = this.player.size;

        vel.y += FrameTimer.baseCost;
        if (vel.y > FrameTimer.baseLimit) {
            vel.y = FrameTimer.baseLimit;
        }

        this.probe.copyFrom(pos);
        this.probe.add(vel);

        // The branch below tests hit.track, so clearing first keeps an earlier landing from being
        // read again.
        this.hit.clear();
        LevelWorld grid = this.player.terrain;
        // The sweep reads the unmoved pos plus velocity, so pos must not change before this call.
        grid.findHit(pos.x, pos.y, vel.x, vel.y, size.x >> 1, this.hit);

        if (this.hit.track != null) {
            this.player.setTrack(this.hit.track, this.hit.offset, this.hit.position);
            this.hit.track.computePosition(this.hit.offset, this.hit.position, size.x >> 1, pos);
            // Wait mode's enter() sets velocity.x from direction and zeroes velocity.y.
            this.machine.setState(1);
        } else {
            pos.copyFrom(this.probe);
        }
    }
}
