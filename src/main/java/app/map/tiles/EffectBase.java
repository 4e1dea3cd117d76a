/*
 * Base for per-frame effects on an owner; update here does nothing.
 */
package app.map.tiles;

public class EffectBase {
    protected ActorConfig owner;

    public void update() {
    }
}
