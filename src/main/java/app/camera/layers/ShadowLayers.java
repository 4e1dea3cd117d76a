/*
 * Holds shadow layer positions with three timelines, each reset and rewound to 0, and one flag per
 * layer. A layer gets flag 2 when its bit is set in Progress.stageShown.
 */
package app.camera.layers;

import app.game.play.Progress;
import app.game.play.motion.Vec2;

public final class ShadowLayers {
    public Vec2[] layers;
    public int[] flags;
    public app.game.play.Timeline bufferA;
    public app.game.play.Timeline bufferB;
    public app.game.play.Timeline bufferC;

    public ShadowLayers(Vec2[] layers) {
        this.layers = layers;
        this.flags = new int[layers.length];
        this.bufferA = app.game.play.Timeline.load((short) 12865);
        this.bufferB = app.game.play.Timeline.load((short) 12866);
        this.bufferC = app.game.play.Timeline.load((short) 12867);
        this.bufferA.reset();
        this.bufferB.reset();
        this.bufferC.reset();
        this.bufferA.rewind(0);
        this.bufferB.rewind(0);
        this.bufferC.rewind(0);
        for (int i = 0; i < this.layers.length; i++) {
            // Bit i of stageShown marks layer i through a short mask, so a value of 3 flags layers
            // 0 and 1, and layers 16 to 31 get a zero mask.
            if (((short) (1 << i) & Progress.stageShown) != 0) {
                // The flag value here is 2, where item and tile layers use 1.
                this.flags[i] = 2;
            }
        }
    }
}
