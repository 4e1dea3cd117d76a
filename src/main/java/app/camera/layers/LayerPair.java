/*
 * Pairs a layer array with a flags array, storing both references as given.
 */
package app.camera.layers;

import app.game.play.motion.Vec2;

public final class LayerPair {
    public Vec2[] layers;
    public int[] flags;

    public LayerPair(Vec2[] layers, int[] flags) {
        this.layers = layers;
        this.flags = flags;
    }
}
