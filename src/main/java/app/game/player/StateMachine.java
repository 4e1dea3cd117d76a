/*
 * Owns one instance of each player state and switches among them by index: 0 IdleState, 1
 * DragState or BounceState, 2 DashState, 3 WalkState (not grounded), 4 FallState and 5 WaitState.
 * setState runs exit on the old state and enter on the new one, and keeps player.grounded in step
 * with the choice. Construction places the player and picks the first state from a ground probe. A
 * small key/value history records action types submitted through fillIfEmpty.
 */
package app.game.player;

import app.flow.ChannelSlot;
import app.fx.tween.Constants;
import app.minigame.physics.Vec2;
import b.a.a.d.p.geometry.Rect2;

public final class StateMachine {
    public PlayerState player;
    public ScrollController motion;
    private DragState brakeState;
    private DashState dashState;
    private FallState fallState;
    private WaitState glideState;
    private IdleState runState;
    private BounceState walkState;
    private WalkState idleState;
    public StateBase current;
    public int currentIndex;
    public int count;
    public Rect2 timers;
    public int[] historyKeys;
    public int[] historyValues;
    public int lastKey;
    public int cursor;

    public StateMachine(PlayerState playerState, ScrollController moveController, Vec2 startPos) {
        this.player = playerState;
        this.motion = moveController;
        this.player.position.copyFrom(startPos);
        // The velocity vector also starts as a copy of the start position.
        this.player.addImpulse(startPos);
        this.runState = new IdleState(this.player, this.motion, this);
        this.walkState = new BounceState(this.player, this.motion, this);
        this.brakeState = new DragState(this.player, this.motion, this);
        this.dashState = new DashState(this.player, this.motion, this);
        this.idleState = new WalkState(this.player, this.motion, this);
        this.fallState = new FallState(this.player, this.motion, this);
        this.glideState = new WaitState(this.player, this.motion, this);
        this.timers = new Rect2();
        this.currentIndex = -1;
        this.count = 0;
        // Empty entries hold key -1; count is the index of the next entry to write.
        this.historyKeys = new int[32];
        this.historyValues = new int[32];
        for (int i = 0; i < 32; i++) {
            this.historyKeys[i] = -1;
            this.historyValues[i] = 0;
        }
        this.lastKey = -1;
        this.cursor = 0;
        Vec2 pos = this.player.position;
        Vec2 hitBox = this.player.hitBox;
        ChannelSlot res = new ChannelSlot();
        // Start on the ground if a platform lies below the start position, else airborne.
        this.player.world.findHit(pos.x, pos.y, 0, Constants.tileSizeFixed, hitBox.x >> 1, res);
        if (res.track != null) {
            this.player.attachPlatform(res.track, res.offset, res.position);
            // Snaps pos onto the track at the hit offset, using half the hitbox width.
            res.track.computePosition(res.offset, res.position, hitBox.x >> 1, pos);
            this.currentIndex = 0;
            this.current = this.runState;
            this.current.enter();
            this.player.grounded = true;
        } else {
            this.currentIndex = 3;
            this.current = this.idleState;
            this.current.enter();
            this.player.grounded = false;
        }
    }

    public final void setState(int i) {
        // Once in state 4 every request is ignored, so the fall cannot be left through this
        // method.
        if (this.currentIndex != 4) {
            this.current.exit();
            this.currentIndex = i;
            switch (i) {
                case 0:
                    this.current = this.runState;
                    this.player.grounded = true;
                    break;
                case 1:
                    // This needs player.platform to be set: a looping platform selects the drag
                    // state and any other selects the bounce state.
                    if (this.player.platform.looping) {
                        this.current = this.brakeState;
                    } else {
                        this.current = this.walkState;
                    }
                    this.player.grounded = true;
                    break;
                case 2:
                    this.current = this.dashState;
                    this.player.grounded = true;
                    break;
                case 3:
                    this.current = this.idleState;
                    this.player.grounded = false;
                    break;
                case 4:
                    this.current = this.fallState;
                    this.player.grounded = false;
                    break;
                case 5:
                    this.current = this.glideState;
                    this.player.grounded = true;
                    break;
            }
            // An index outside 0 to 5 keeps the current object and calls its enter again under the
            // new index.
            this.current.enter();
        }
    }

    public final void recordHistory(int key, int type) {
        this.historyKeys[this.count] = key;
        this.historyValues[this.count] = type;
        this.count++;
    }

    public final void fillIfEmpty(int type) {
        // Records only when nothing has been written yet and lastKey is still -1; the loop body
        // runs at most once and stores key 0 with the given type.
        boolean empty = this.count <= 0 && this.lastKey == -1;
        int start = 0;
        while (empty) {
            recordHistory(start, type);
            empty = false;
        }
    }
}
