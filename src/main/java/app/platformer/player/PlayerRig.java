/*
 * Builds one player from a PlayerState placed at the spawn point, its sprites, and a ModeMachine.
 * The position is copied before the machine is built because the machine's constructor probes the
 * ground at that position. start then forces air mode.
 */
package app.platformer.player;

import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

public final class PlayerRig {
    public PlayerState player;
    public PlayerSprites sprites;
    public ModeMachine modes;

    public PlayerRig(LevelWorld grid, Vec2 spawn) {
        this.player = new PlayerState(grid);
        this.player.position.copyFrom(spawn);
        this.player.setAnchor(spawn);

        this.sprites = new PlayerSprites(this.player);
        this.modes = new ModeMachine(this.player, this.sprites);
    }

    public final void start() {
        this.modes.setState(5); // AIR
    }
}
