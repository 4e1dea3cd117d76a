/*
 * Shrinks its owner's scale to zero once the route is triggered, then hides the route for a fixed
 * timer. When the timer runs out it restores full scale and visibility.
 */
package app.map.tiles;

import app.animation2.FrameTimer;

public final class TimedFadeEffect extends EffectBase {
    private int duration;
    private int timer;

    public TimedFadeEffect(ActorConfig owner, int duration) {
        this.owner = owner;
        this.duration = duration;
        this.timer = 0;
    }

    @Override
    public final void update() {
        int nextScale = 0;
        PathTrack route = this.owner.route;
        int scale = this.owner.scale;
        if (scale > 0) {
            if (route.triggered) {
                // Uses the same frameRate/33 scaling as the other effects, lowering the scale by
                // that step each update.
                scale -= ((this.duration * 64 / 33) * FrameTimer.frameRate >> 6);
                if (scale <= 0) {
                    route.visible = false;
                    this.timer = 2000;
                    nextScale = 0;
                } else {
                    nextScale = scale;
                }
            } else {
                nextScale = scale;
            }
        } else {
            // timer starts at 0, so an owner already at scale 0 is restored on the first update
            // with a positive frameRate.
            this.timer -= FrameTimer.frameRate;
            if (this.timer <= 0) {
                nextScale = 65536;
                route.visible = true;
            } else {
                nextScale = scale;
            }
        }

        this.owner.scale = nextScale;
    }
}
