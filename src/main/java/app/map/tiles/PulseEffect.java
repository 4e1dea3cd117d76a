/*
 * Cycles its owner's scale through four timed phases: held at full scale, shrinking to zero,
 * hidden, and growing back. Each update subtracts frameRate from remaining and moves to the next
 * phase when it runs out. It then writes the chosen scale to the owner. The route is invisible
 * only during the hidden phase.
 */
package app.map.tiles;

import app.animation2.FrameTimer;
import app.mathutil.EvtaNex;

public final class PulseEffect extends EffectBase {
    private int onTime;
    private int rampTime;
    private int holdTime;
    private int phase;
    private int remaining;

    public PulseEffect(ActorConfig owner, int onTime, int rampTime, int holdTime) {
        this.owner = owner;
        this.onTime = onTime;
        this.rampTime = rampTime;
        this.holdTime = holdTime;
        this.phase = 0;
        this.remaining = this.onTime;
    }

    @Override
    public final void update() {
        // 65536 is full scale; phase 0 and the end of phase 3 leave this value as it is.
        int nextScale = 65536;
        PathTrack route = this.owner.route;
        int scale = this.owner.scale;
        switch (this.phase) {
            case 0:
                this.remaining -= FrameTimer.frameRate;
                if (this.remaining <= 0) {
                    this.phase = 1;
                    this.remaining = this.rampTime;
                }
                break;
            case 1:
                this.remaining -= FrameTimer.frameRate;
                // remaining over rampTime as a fixed-point ratio: 50 of 200 left gives 16384, a
                // quarter of full scale.
                nextScale = EvtaNex.fixedDiv(this.remaining, this.rampTime);
                if (this.remaining <= 0) {
                    this.phase = 2;
                    this.remaining = this.holdTime;
                    route.visible = false;
                    // Replaces the ratio, which may be negative once remaining has dropped below
                    // zero.
                    nextScale = 0;
                }
                break;
            case 2:
                this.remaining -= FrameTimer.frameRate;
                if (this.remaining <= 0) {
                    this.phase = 3;
                    this.remaining = this.rampTime;
                    route.visible = true;
                    nextScale = 0;
                } else {
                    nextScale = 0;
                }
                break;
            case 3:
                this.remaining -= FrameTimer.frameRate;
                // Growing mirrors phase 1: 50 of 200 left gives 65536 - 16384 = 49152.
                scale = 65536 - EvtaNex.fixedDiv(this.remaining, this.rampTime);
                if (this.remaining <= 0) {
                    this.phase = 0;
                    this.remaining = this.onTime;
                    break;
                }
                // while still ramping up, fall through and use the computed scale
            default:
                // Reached only by falling through from phase 3, since phase is set only to 0..3
                // here.
                nextScale = scale;
        }

        this.owner.scale = nextScale;
    }
}
