/*
 * Bundles one sprite's params, its optional primary effect and overlay, and the behavior that
 * update() calls last, after the effect and the overlay.
 */
package app.battle;

/**
 * controller is never set in this class, so it must be assigned before update() is called.
 */
public final class SpriteEntity {
    SpriteBehavior controller;
    private BaseEffect overlay;
    BaseEffect primaryEffect;
    int overlayLayer;
    SpriteParams config;

    public SpriteEntity(SpriteParams config) {
        this.config = config;
        this.primaryEffect = null;
        this.overlay = null;
        this.overlayLayer = 0;
    }

    public final int getParentId() {
        return config.parentId;
    }

    public final void update() {
        if (primaryEffect != null) {
            primaryEffect.update();
        }
        if (overlay != null) {
            overlay.update();
        }
        controller.update();
    }

    /**
     * LevelLoader passes layer 2 for a StepEnvelope and layer 1 for a VolumeRampEffect.
     */
    public final void setOverlay(BaseEffect overlay, int layer) {
        this.overlay = overlay;
        this.overlayLayer = layer;
    }
}
