/*
 * Base class for sprite behaviors; update() and onTouch() do nothing unless a subclass overrides
 * them.
 */
package app.battle;

import app.game.play.motion.Vec2;

public class SpriteBehavior {
    protected SpriteParams params;

    public void update() { }

    public void onTouch(Vec2 point) { }
}
