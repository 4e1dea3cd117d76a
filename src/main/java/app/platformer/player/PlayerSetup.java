/*
 * Builds a PlayerRecord at the spawn point and then its AttackController and MotionController. The
 * position and anchor are set first, so both controllers are made with the spawn point already in
 * place.
 */
package app.platformer.player;

import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

public final class PlayerSetup {
    public PlayerRecord player;
    public AttackController terrain;
    public MotionController modes;

    public PlayerSetup(LevelWorld grid, Vec2 spawn) {
        this.player = new PlayerRecord(grid);
        this.player.position.copyFrom(spawn);
        this.player.setAnchor(spawn);

        this.terrain = new AttackController(this.player);
        this.modes = new MotionController(this.player, this.terrain);
    }
}
