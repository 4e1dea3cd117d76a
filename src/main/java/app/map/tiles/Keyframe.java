/*
 * Plain mutable pair of a mode byte and an amount, both zero.
 */
package app.map.tiles;

public final class Keyframe {
    public byte mode = 0;
    public int amount = 0;
}
