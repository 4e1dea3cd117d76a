package app.battle;

/**
 * Baseline effect contract for sprite behaviors.
 * Holds the sprite parameters and defines the update hook.
 */
public class BaseEffect {
    /**
     * Subclass constructors set this. Their update methods read body and scale from it.
     */
    protected SpriteParams context;

    /** Per-frame hook; does nothing by default. */
    public void update() {
    }
}
