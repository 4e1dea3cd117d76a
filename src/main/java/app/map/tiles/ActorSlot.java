/*
 * Bundles an actor's config with a behavior and up to two effects; release ticks the primary
 * effect, then the secondary one, then the behavior, skipping effects that are null.
 */
package app.map.tiles;

public final class ActorSlot {
    Behavior behavior;
    ActorConfig config;
    EffectBase primaryEffect;
    private EffectBase secondaryEffect;
    int priority;

    public ActorSlot(ActorConfig config) {
        this.config = config;
        primaryEffect = null;
        secondaryEffect = null;
        priority = 0;
    }

    public final int getSpeed() {
        return config.speed;
    }

    public final void release() {
        if (primaryEffect != null) primaryEffect.update();
        if (secondaryEffect != null) secondaryEffect.update();
        behavior.update();
    }

    /**
     * Replaces any earlier secondary effect and its priority outright, so a slot keeps only the
     * last one attached.
     */
    public final void attachEffect(EffectBase effect, int priority) {
        secondaryEffect = effect;
        this.priority = priority;
    }
}
