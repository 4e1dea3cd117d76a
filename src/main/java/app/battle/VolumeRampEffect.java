package app.battle;

import app.game.play.FrameTimer;

/**
 * Once the sequence has changed, ramps its scale down to zero and hides it;
 * after a pause it restores full scale and shows it again.
 */
public final class VolumeRampEffect extends BaseEffect {
    private int duration;
    private int timer;

    /**
     * Seeds a scale ramp that drops toward zero.
     * The duration controls how fast the scale drops per tick.
     */
    public VolumeRampEffect(SpriteParams context, int duration) {
        this.context = context;
        this.duration = duration;
        this.timer = 0;
    }

    @Override
    /**
     * Scales the sequence down once it has changed; at zero it stays hidden
     * for 2000 ms, then full scale is restored.
     */
    public final void update() {
        // A new scale of 0 is the default, so the hidden branch keeps the sequence hidden.
        int newScale = 0;
        SequenceState sequence = this.context.body;
        int scale = this.context.scale;
        // Scale is 16.16, where 0x10000 is full size.
        int volume = scale;
        if (volume > 0) {
            if (sequence.changed) {
                // Per-33 ms rate scaled to this tick. For example, duration 3300 and tick 33 take
                // off 3300.
                volume -= (this.duration << 6) / 33 * FrameTimer.tickMs >> 6;
                // At zero or below, the sequence is hidden, the scale stays 0 and a 2000 ms pause
                // begins.
                if (volume <= 0) {
                    sequence.active = false;
                    this.timer = 2000;
                } else {
                    newScale = volume;
                }
            } else {
                newScale = volume;
            }
        } else {
            this.timer -= FrameTimer.tickMs;
            // After the pause, full scale and visibility are restored together.
            if (this.timer <= 0) {
                newScale = 0x10000;
                sequence.active = true;
            } else {
                newScale = volume;
            }
        }
        this.context.scale = newScale;
    }
}
