package synth.song;

import app.render.cache.SpriteCache;

/**
 * Per-channel drawing state, set through setParameter by SongPlayer commands.
 */
public final class ChannelState {

    private static float TWO_PI = 6.28319F;
    public static float SCALE = 0.0061035156F;
    private int phase;
    private short waveform;
    private boolean invert;
    private int attack;
    private short pitch;
    private boolean enabled;
    private float volume;
    private int release;
    private short detune;
    private short gain;

    public ChannelState() {
        reset();
    }

    /**
     * In render, 4096 means 1.0 for phase, attack and release, and gain 255 means full scale.
     */
    public final void reset() {
        waveform = 0;
        pitch = 0;
        detune = 0;
        phase = 4096;
        attack = phase;
        release = phase;
        volume = 0;
        invert = false;
        enabled = true;
        gain = 255;
    }

    public final void render(float amount, float channel, boolean reverse, float t,
                             float scale, float xOffset, float yOffset) {
        if (enabled) {
            // t is a rotation in 1/14400 turns, so 3600 is a quarter turn. Zero skips the trig.
            float interpolatedVolume = t / 14400;
            float scaleFactor = scale / 65536;
            float xFactor = xOffset / 65536;
            float yFactor = yOffset / 65536;
            // reverse mirrors the horizontal offset, flips invert and uses 1 - volume.
            float xOffsetAmount = (!reverse ? (int) pitch : -pitch) * xFactor * SCALE;
            float yOffsetAmount = (detune * yFactor) * SCALE;
            float textureOffsetX;
            float textureOffsetY;
            float textureOffsetZ;
            if (!reverse) {
                textureOffsetZ = volume;
            } else {
                textureOffsetZ = 1.0F - volume;
            }
            if (interpolatedVolume != 0) {
                // rotate the offset around the given origin
                float sinT = (float) Math.sin(TWO_PI * interpolatedVolume);
                float cosT = (float) Math.cos(TWO_PI * interpolatedVolume);
                textureOffsetX = xOffsetAmount * cosT + amount - yOffsetAmount * sinT;
                textureOffsetY = yOffsetAmount * cosT + (xOffsetAmount * sinT + channel);
                textureOffsetZ += interpolatedVolume;
            } else {
                textureOffsetX = xOffsetAmount + amount;
                textureOffsetY = yOffsetAmount + channel;
            }
            SpriteCache.drawTransformed(waveform, textureOffsetX, textureOffsetY,
                    reverse ? !invert : invert,
                    textureOffsetZ, scaleFactor * (gain / 255.0F),
                    xFactor * attack / 4096.0F,
                    yFactor * release / 4096.0F);
        }
    }

    public final void setParameter(int parameterType, short command) {
        switch (parameterType) {
            case 0:
                waveform = command;
                break;
            case 1:
                pitch = command;
                break;
            case 2:
                detune = command;
                break;
            case 3:
                // Sets phase and both of attack and release; parameters 9 and 10 then override
                // each one alone.
                phase = command & '\uffff';
                release = phase;
                attack = phase;
                break;
            case 4:
                volume = command / 14400.0F;
                break;
            case 5:
                // Only exactly 1 turns this on; any other value turns it off.
                invert = command == 1;
                break;
            case 6:
                enabled = command == 1;
                break;
            // Reordering is done by SongPlayer, so 7 changes nothing here.
            case 7:
            default:
                break;
            case 8:
                gain = command;
                break;
            case 9:
                attack = command & '\uffff';
                break;
            case 10:
                release = command & '\uffff';
                break;
            case 11:
                // Same effect as 4, but SongPlayer does not scale this value by 40.
                volume = command / 14400.0F;
        }
    }
}
