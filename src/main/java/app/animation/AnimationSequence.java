package app.animation;

public final class AnimationSequence {

    public short[] frameIds;
    public int     frameRate;
    public boolean looping;

    /**
     * Create a sequence from a contiguous block of effects entries.
     *
     * @param firstFrameId  first effects entry id in the range
     * @param frameCount    number of consecutive entries
     * @param frameRate     frames per second; 0 = static (no advancement)
     * @param looping       whether to loop after the last frame
     */
    public AnimationSequence(int firstFrameId, int frameCount,
                             int frameRate, boolean looping) {
        // Ids are consecutive, e.g. firstFrameId 100 with frameCount 3 gives {100, 101, 102}. Each
        // id must fit in a short.
        this.frameIds = new short[frameCount];
        for (int i = 0; i < frameCount; ++i)
            this.frameIds[i] = (short) (firstFrameId + i);
        this.frameRate = frameRate;
        this.looping   = looping;
    }
}
