/*
 * Counts a channel's maxLife down while its route track is tickReady and deactivates the track
 * when it reaches zero. After a 2000-tick timer it restores maxLife to 65536 and reactivates the
 * track.
 */
package app.flow;

import app.fx.tween.FrameTimer;

public final class CountdownEffect extends EffectBase {
    private int rate;
    private int timer;

    public CountdownEffect(ObjectParams channel, int rate) {
        this.channel = channel;
        this.rate = rate;
        this.timer = 0;
    }

    @Override
    public final void update() {
        int result = 0;
        ChannelTrack track = this.channel.route;
        int life;
        if ((life = this.channel.maxLife) > 0) {
            if (track.tickReady) {
                // The step is rate scaled by frameCost over 33: rate 33 and frameCost 1 give
                // (33*64)/33 = 64, times 1, shifted right by 6 = 1.
                life -= (this.rate << 6) / 33 * FrameTimer.frameCost >> 6;
                if (life <= 0) {
                    track.active = false;
                    this.timer = 2000;
                } else {
                    result = life;
                }
            } else {
                result = life;
            }
        } else {
            // Runs only while maxLife is zero or below; that life stays stored until the timer
            // expires.
            this.timer -= FrameTimer.frameCost;
            if (this.timer <= 0) {
                result = 65536;
                track.active = true;
            } else {
                result = life;
            }
        }
        this.channel.maxLife = result;
    }
}
