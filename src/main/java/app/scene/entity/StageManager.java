/*
 * A static facade that forwards stage loading, updating and drawing to ActorPool and Effects. It
 * picks the grid's sprite base from stageOffsets by stage index.
 */
package app.scene.entity;

import app.currency.tracking.HudCounters;
import app.render.cache.SpriteCache;

/**
 * Orchestrates a stage's background field, actors, and effects.
 */
public final class StageManager {

    private static int[] stageOffsets = {
            548, 596, 644, 692, 740, 788, 836, 884, 932
    };
    private static int ticks;
    private static int cursor;

    public static int getStageCount() {
        return stageOffsets.length;
    }

    public static void clearStage() {
        ActorPool.initActors();
        Effects.init();
    }

    /**
     * stage indexes stageOffsets, so it must be 0 to getStageCount() − 1. Actors are rebuilt
     * before Effects, as in the draw order.
     */
    public static void loadStage(int stage) {
        ticks = 0;
        cursor = 0;
        ActorPool.reset(stageOffsets[stage]);
        Effects.setup(stage);
    }

    public static void setOrder(int[] order) {
        ActorPool.setSlotOrder(order);
    }

    /**
     * The actors are drawn first, so the effects and HUD paint over them.
     */
    public static void drawAll() {
        ActorPool.draw();
        Effects.drawAll();
        SpriteCache.initialize();
        HudCounters.draw();
    }

    public static void updateStage(int delta) {
        ticks += delta;
        ActorPool.update(delta);
        Effects.update(delta);
    }
}
