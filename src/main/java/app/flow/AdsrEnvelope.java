/*
 * Drives a channel's maxLife through a four-stage cycle that repeats without end, one step per
 * update. Stage 0 holds the full value for attackTicks. Stage 1 ramps over holdTicks. Stage 2
 * holds zero for releaseTicks with the route track inactive. Stage 3 ramps back over holdTicks
 * before returning to stage 0. Each stage subtracts FrameTimer.frameCost from remaining, and every
 * call writes the chosen result into maxLife.
 */
package app.flow;

import app.evtanex.EvtaNex;
import app.fx.tween.FrameTimer;

public final class AdsrEnvelope extends EffectBase {
    private int attackTicks;
    private int holdTicks;
    private int releaseTicks;
    private int stage;
    private int remaining;

    public AdsrEnvelope(ObjectParams channel, int attackTicks, int holdTicks, int releaseTicks) {
        this.channel = channel;
        this.attackTicks = attackTicks;
        this.holdTicks = holdTicks;
        this.releaseTicks = releaseTicks;
        this.stage = 0;
        this.remaining = this.attackTicks;
    }

    @Override
    public final void update() {
        // Full value by default; stage 0 and the last tick of stage 3 keep it.
        int result = 65536;
        ChannelTrack track = this.channel.route;
        int life = this.channel.maxLife;
        switch (this.stage) {
            case 0:
                this.remaining -= FrameTimer.frameCost;
                if (this.remaining <= 0) {
                    this.stage = 1;
                    this.remaining = this.holdTicks;
                    break;
                }
                break;

            case 1:
                this.remaining -= FrameTimer.frameCost;
                // EvtaNex.div of remaining by holdTicks, so the value shrinks as remaining counts
                // down.
                result = EvtaNex.div(this.remaining, this.holdTicks);
                if (this.remaining <= 0) {
                    this.stage = 2;
                    this.remaining = this.releaseTicks;
                    // The track goes inactive exactly when stage 2 begins and becomes active again
                    // when stage 3 begins.
                    track.active = false;
                    result = 0;
                    break;
                }
                break;

            case 2:
                this.remaining -= FrameTimer.frameCost;
                if (this.remaining <= 0) {
                    this.stage = 3;
                    this.remaining = this.holdTicks;
                    track.active = true;
                    result = 0;
                    break;
                }
                result = 0;
                break;

            case 3:
                this.remaining -= FrameTimer.frameCost;
                // Mirror of stage 1, taking 65536 minus the same ratio, so the value climbs while
                // remaining falls; while remaining is still positive, control falls through into
                // default, which stores this life.
                life = 65536 - EvtaNex.div(this.remaining, this.holdTicks);
                if (this.remaining <= 0) {
                    this.stage = 0;
                    this.remaining = this.attackTicks;
                    break;
                }
            // Reached from stage 3 by fall-through, or for any stage above 3, where life is still
            // the unchanged maxLife.
            default:
                result = life;
                break;
        }
        this.channel.maxLife = result;
    }
}
