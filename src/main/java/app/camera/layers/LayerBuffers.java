/*
 * Keeps one layer position array, three timelines loaded by id and each returned to position 0,
 * and a dirty flag that starts false.
 */
package app.camera.layers;

import app.game.play.motion.Vec2;

public final class LayerBuffers {
    public Vec2[] layers;
    public app.game.play.Timeline bufferA;
    public app.game.play.Timeline bufferB;
    public app.game.play.Timeline bufferC;
    public boolean dirty;

    public LayerBuffers(Vec2[] layers) {
        this.layers = layers;
        this.bufferA = app.game.play.Timeline.load((short) 12857);
        this.bufferB = app.game.play.Timeline.load((short) 12856);
        this.bufferC = app.game.play.Timeline.load((short) 12858);
        // All three timelines are reset before any of them is rewound, so each ends reset and at
        // position 0.
        this.bufferA.reset();
        this.bufferB.reset();
        this.bufferC.reset();
        this.bufferA.rewind(0);
        this.bufferB.rewind(0);
        this.bufferC.rewind(0);
        this.dirty = false;
    }
}
