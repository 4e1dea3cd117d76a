package app.flow;

/**
 * A level object: its parameters, a behaviour and up to two effects that are updated each
 * frame.
 */
public final class ObjectSlot {
    private EffectBase secondary;
    ObjectParams params;
    Behaviour behaviour;
    EffectBase primary;
    int secondaryLayer;

    public ObjectSlot(ObjectParams params) {
        this.params = params;
        this.primary = null;
        this.secondary = null;
        this.secondaryLayer = 0;
    }

    public final int getRange() {
        return params.delay;
    }

    /**
     * Missing effects are skipped, but behaviour is called unchecked and must be set before this
     * runs.
     */
    public final void release() {
        if (primary != null) primary.update();
        if (secondary != null) secondary.update();
        behaviour.update();
    }

    public final void setSecondary(EffectBase def, int layer) {
        secondary = def;
        secondaryLayer = layer;
    }

}
