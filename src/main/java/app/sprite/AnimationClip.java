/*
 * Describes one animation: a run of consecutive frame ids from startFrame, a playback rate, and
 * whether playback wraps at the end.
 */
package app.sprite;

public final class AnimationClip {
    // playback rate in frames per second
    public int framesPerSecond;
    public short[] frames;
    public boolean looping;

    public AnimationClip(int startFrame, int frameCount, int framesPerSecond, boolean looping) {
        frames = new short[frameCount];

        for (int i = 0; i < frameCount; i++) {
            frames[i] = (short) (startFrame + i);
        }

        this.framesPerSecond = framesPerSecond;
        this.looping = looping;
    }
}
