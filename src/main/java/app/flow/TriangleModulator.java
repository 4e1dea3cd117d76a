/*
 * Slides a channel's route track back and forth along the origin vector, starting on the first
 * update where the track is tickReady unless started is true. level ramps from 0 to 65536 and back
 * and is scaled by depth through MathUtil.scaleBy. The track is shifted by the change in origin
 * times that scaled level.
 */
package app.flow;

import app.evtanex.EvtaNex;
import app.fx.tween.FrameTimer;
import app.minigame.physics.MathUtil;
import app.minigame.physics.Vec2;

public final class TriangleModulator extends EffectBase {
    private Vec2 origin;
    private int depth;
    private int speed;
    private boolean rising;
    private int level;
    private int lastLevel;
    private int currentLevel;
    private boolean started;

    public TriangleModulator(ObjectParams channel, Vec2 origin, int depth, int speed, boolean started) {
        this.channel = channel;
        this.origin = origin;
        this.depth = depth;
        this.speed = speed;
        this.rising = true;
        this.level = 0;
        this.lastLevel = 0;
        this.currentLevel = 0;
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
            // speed 66 with frameCost 1 gives (66*64)/33 * 1 >> 6 = 2 per update.
            int step = (this.speed << 6) / 33 * FrameTimer.frameCost >> 6;
            if (this.rising) {
                this.level += step;
                // Clamps at the top and turns around, so the next step goes down.
                if (this.level > 65536) {
                    this.level = 65536;
                    this.rising = false;
                }
            } else {
                this.level -= step;
                if (this.level < 0) {
                    this.level = 0;
                    this.rising = true;
                }
            }
            this.lastLevel = this.currentLevel;
            this.currentLevel = MathUtil.scaleBy(this.level, this.depth);
            // Successive shifts telescope, so the track's total movement equals EvtaNex.mul of
            // origin and currentLevel minus the same product at level 0.
            track.shift(EvtaNex.mul(this.origin.x, this.currentLevel) -
                            EvtaNex.mul(this.origin.x, this.lastLevel),
                    EvtaNex.mul(this.origin.y, this.currentLevel) -
                            EvtaNex.mul(this.origin.y, this.lastLevel));
        }
    }
}
