/*
 * Owns the six PlayerMode objects for one player and tracks which one is current. Indices map as
 * follows: 0 rail, 1 wait, 2 drop, 3 wall, 4 recoil, 5 air. The constructor probes just below the
 * player; a track hit attaches the player and enters wait, and otherwise it enters rail. The modes
 * call setState themselves: wait times out to drop, drop moves to wall, wall and recoil return to
 * wait, and rail moves to wait on landing.
 */
package app.platformer.player;

import b.a.a.d.p.geometry.Rect2;
import app.flow.ChannelSlot;
import app.fx.tween.Constants;
import app.minigame.physics.Vec2;

public final class ModeMachine {
    public PlayerState player;
    private PlayerSprites sprites;
    private WaitMode waitMode;
    private DropMode dropMode;
    private WallMode wallMode;
    private RailMode railMode;
    private RecoilMode recoilMode;
    private AirMode airMode;
    public Rect2 hitInfo;
    public int stateIndex;
    public PlayerMode current;

    public ModeMachine(PlayerState p, PlayerSprites s) {
        this.player = p;
        this.sprites = s;

        this.waitMode = new WaitMode(p, s, this);
        this.dropMode = new DropMode(p, s, this);
        this.wallMode = new WallMode(p, s, this);
        this.railMode = new RailMode(p, s, this);
        this.recoilMode = new RecoilMode(p, s, this);
        this.airMode = new AirMode(p, s, this);
        this.hitInfo = new Rect2();

        Vec2 pos = this.player.position;
        Vec2 size = this.player.size;
        ChannelSlot hitSlot = new ChannelSlot();
        // The probe starts 65536 above the position and sweeps down one tile size, with half the
        // player width as its reach.
        int footY = pos.y - 65536;
        int dropAmount = Constants.tileSizeFixed;
        this.player.terrain.findHit(pos.x, footY, 0, dropAmount, size.x >> 1, hitSlot);

        if (hitSlot.track != null) {
            // The hit's offset is stored as the segment and its position as the offset;
            // computePosition then snaps pos onto the track.
            this.player.setTrack(hitSlot.track, hitSlot.offset, hitSlot.position);
            hitSlot.track.computePosition(hitSlot.offset, hitSlot.position, size.x >> 1, pos);
            this.stateIndex = 1;
            this.current = this.waitMode;
            this.current.enter();
        } else {
            this.stateIndex = 0;
            this.current = this.railMode;
            this.current.enter();
        }
    }

    /**
     * enter runs on every call, even when the new index equals the current one. An index outside 0
     * to 5 keeps the current mode and enters it again.
     */
    public final void setState(int newState) {
        PlayerMode old = this.current;
        this.stateIndex = newState;
        switch (newState) {
            case 0:
                this.current = this.railMode;
                break;
            case 1:
                this.current = this.waitMode;
                break;
            case 2:
                this.current = this.dropMode;
                break;
            case 3:
                this.current = this.wallMode;
                break;
            case 4:
                this.current = this.recoilMode;
                break;
            case 5:
                this.current = this.airMode;
                break;
        }

        this.current.enter();
    }
}
