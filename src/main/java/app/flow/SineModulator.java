/*
 * Moves a channel's route track around a circle of radius depth centred on origin once the track
 * becomes tickReady, or at once if started is passed as true. Each update advances phase by a
 * frame-scaled rate and looks up sine and cosine with linear interpolation. It then shifts the
 * whole track by the change from the last position, so the track follows the circle without being
 * set to absolute coordinates.
 */
package app.flow;

import app.evtanex.EvtaNex;
import app.evtanex.SineTable;
import app.fx.tween.FrameTimer;
import app.minigame.physics.MathUtil;
import app.minigame.physics.Vec2;

public final class SineModulator extends EffectBase {
    private Vec2 origin;
    private int depth;
    private int phase;
    private int rate;
    private int startPhase;
    private int lastX;
    private int lastY;
    private boolean started;

    public SineModulator(ObjectParams channel, Vec2 origin, int depth, int phase, int rateNum, int rateDen, boolean started) {
        this.channel = channel;
        this.origin = origin;
        this.depth = depth;
        this.phase = phase;
        // rate is the product of the two arguments.
        this.rate = rateNum * rateDen;
        this.startPhase = this.phase;
        // The starting point uses the table entry at the truncated index without interpolation,
        // and the first delta is measured from it.
        int index = (EvtaNex.mul(this.phase, MathUtil.angleLimit) >> 16);
        this.lastX = origin.x + EvtaNex.mul(this.depth, SineTable.sinTable[index]);
        this.lastY = origin.y + EvtaNex.mul(this.depth, SineTable.cosTable[index]);
        this.started = started;
    }

    @Override
    public final void update() {
        ChannelTrack track = this.channel.route;
        if (!this.started) {
            if (track.tickReady) {
                this.started = true;
            }
        } else {
            // rate 33 with frameCost 1 adds (33*64)/33 * 1 >> 6 = 1.
            this.phase += (this.rate << 6) / 33 * FrameTimer.frameCost >> 6;
            // keep the phase within one full turn (2*pi in 16.16 fixed point)
            if (this.phase > 411774) {
                this.phase -= 411774;
            } else if (this.phase < 0) {
                this.phase += 411774;
            }
            int angle = EvtaNex.mul(this.phase, MathUtil.angleLimit);
            int index = angle >> 16;
            // The neighbour wraps at 360, so the last entry interpolates toward entry 0.
            int nextIndex = index + 1;
            if (nextIndex >= 360) {
                nextIndex -= 360;
            }
            // interpolate between neighbouring table entries
            int frac = angle % 65536;
            // frac is the low 16 bits of the angle: index 45 with frac 32768 gives a value halfway
            // between entries 45 and 46.
            int sinLo = SineTable.sinTable[index];
            int sinValue = sinLo + EvtaNex.mul(SineTable.sinTable[nextIndex] - sinLo, frac);
            int cosLo = SineTable.cosTable[index];
            int cosValue = cosLo + EvtaNex.mul(SineTable.cosTable[nextIndex] - cosLo, frac);
            int x = this.origin.x + EvtaNex.mul(this.depth, sinValue);
            int y = this.origin.y + EvtaNex.mul(this.depth, cosValue);
            // Shifting by the difference rather than setting coordinates keeps any other shifts
            // applied to the same track.
            track.shift(x - this.lastX, y - this.lastY);
            this.lastX = x;
            this.lastY = y;
        }
    }
}
