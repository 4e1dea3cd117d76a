/*
 * Holds a clip's ids, consecutive from firstId (firstId 10 with count 3 gives 10, 11, 12), plus
 * the rate and loop flag AnimatedSprite reads.
 */
package app.media;

public final class AnimationFrame
{
    public short[] frameIds;
    public int duration;
    public boolean loopable;

    public AnimationFrame(int firstId, int count, int duration, boolean loopable) {
        this.frameIds = new short[count];

        for (int i = 0; i < count; ++i) {
            this.frameIds[i] = (short) (firstId + i);
        }

        this.duration = duration;
        this.loopable = loopable;
    }
}
