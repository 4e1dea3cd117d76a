package app.battle;

import app.game.play.FrameTimer;
import app.util.EvtaNex;

/**
 * Multi-phase scale envelope: wait at full scale, ramp down, stay hidden, then ramp up.
 * Each phase uses a timer counter to step between stages deterministically.
 */
public final class StepEnvelope extends BaseEffect {
    private int waitTime;
    private int stageTime;
    private int holdTime;
    private int stage;
    private int timeLeft;

    /**
     * Initializes the 4-phase envelope (wait, fade out, hold hidden, fade in).
     * The delay and timing values are captured at construction time.
     */
    public StepEnvelope(SpriteParams context, int waitTime, int stageTime, int holdTime) {
        this.context = context;
        this.waitTime = waitTime;
        this.stageTime = stageTime;
        this.holdTime = holdTime;
        this.stage = 0;
        // Stage 0 waits waitTime ms at full scale.
        this.timeLeft = this.waitTime;
    }

    @Override
    /**
     * Steps through the stage machine and updates the sequence scale each frame.
     * Duration and hold values are counted down before transitioning.
     */
    public final void update() {
        // Full scale is the default, which stage 0 keeps.
        int newScale = 65536;
        SequenceState sequence = this.context.body;
        int scale = this.context.scale;
        switch (this.stage) {
            case 0:
                this.timeLeft -= FrameTimer.tickMs;
                if (this.timeLeft <= 0) {
                    this.stage = 1;
                    this.timeLeft = this.stageTime;
                }
                break;
            case 1:
                this.timeLeft -= FrameTimer.tickMs;
                // Remaining share of the ramp. For example, 250 of 1000 ms left gives 0x4000, or
                // 0.25.
                newScale = EvtaNex.divFixed(this.timeLeft, this.stageTime);
                if (this.timeLeft <= 0) {
                    this.stage = 2;
                    this.timeLeft = this.holdTime;
                    // Hidden at the end of the ramp down, with scale forced to 0.
                    sequence.active = false;
                    newScale = 0;
                }
                break;
            case 2:
                this.timeLeft -= FrameTimer.tickMs;
                if (this.timeLeft <= 0) {
                    this.stage = 3;
                    this.timeLeft = this.stageTime;
                    // Shown again at the start of the ramp up, still at scale 0.
                    sequence.active = true;
                    newScale = 0;
                    break;
                }
                newScale = 0;
                break;
            case 3:
                this.timeLeft -= FrameTimer.tickMs;
                // For example, 750 of 1000 ms left gives 0x4000. The value falls through to
                // default, where it becomes the new scale.
                scale = 65536 - EvtaNex.divFixed(this.timeLeft, this.stageTime);
                if (this.timeLeft <= 0) {
                    this.stage = 0;
                    this.timeLeft = this.waitTime;
                    // On the last frame this break skips default, so the scale is 65536.
                    break;
                }
            default:
                newScale = scale;
                break;
        }
        this.context.scale = newScale;
    }
}
