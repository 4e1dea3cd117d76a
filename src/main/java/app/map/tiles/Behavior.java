/*
 * Base actor behavior whose update and onMove do nothing until a subclass overrides them.
 */
package app.map.tiles;

import app.game.logic.state.Vec2;

public class Behavior {
    protected ActorConfig config;

    public void update() {
    }

    public void onMove(Vec2 position) {
    }
}
