/*
 * Keeps an alpha that update() moves from startAlpha to targetAlpha as frame steps add up to
 * duration, and draw() tiles image 4599 at that alpha. reset() starts a fade from 0 up to 128 over
 * 500; startFade() fades from the current alpha down to 0. The alpha only changes while update()
 * is called each frame, and Widget reads alpha directly.
 */
package app.ui.widget2;

import app.game.render.util.NinePatchUtil;
import app.graphics.Effects;
import app.timing.FrameTimer;

/**
 * Fading dark overlay, drawn by tiling image 4599 over the 960x540 screen.
 * The alpha moves from a start value to a target value over a duration.
 */
public final class FadeEffect {
    int alpha = 0;
    /**
     * -1 means no fade is running; update() sets it back to -1 once elapsed reaches duration.
     */
    private int targetAlpha = -1;
    private int startAlpha = 0;
    private int elapsed = 0;
    private int duration = 0;

    public final void update() {
        if (this.targetAlpha != -1) {
            // The step is shifted right 16 bits, and a negative step counts as 0, so elapsed never
            // goes backwards.
            this.elapsed += Math.max(0, FrameTimer.getStep()) >> 16;
            // Capping at duration keeps t at most 1; for example, 250 of 500 gives t = 0.5.
            this.elapsed = Math.min(this.elapsed, this.duration);
            float t = ((float) this.elapsed) / ((float) this.duration);
            this.alpha = (int) NinePatchUtil.lerp(this.startAlpha, this.targetAlpha, t);
            this.alpha = NinePatchUtil.clampValue(this.alpha, 0, 255);
            if (this.elapsed == this.duration) {
                this.targetAlpha = -1;
            }
        }
    }

    public final void reset(int i) {
        this.elapsed = 0;
        this.alpha = 0;
        this.startAlpha = 0;
        this.targetAlpha = 128;
        this.duration = 500;
    }

    public final void draw() {
        // Alpha 0 skips all tiles, which is the state a finished startFade() leaves.
        if (this.alpha != 0) {
            // The loops cover 15 columns (x 0..896) and 9 rows (y 0..512).
            for (int x = 0; x < 960; x += 64) {
                for (int y = 0; y < 540; y += 64) {
                    Effects.drawImageTransformed(4599, x, y, false, 0, this.alpha);
                }
            }
        }
    }

    public final void startFade(int duration) {
        this.elapsed = 0;
        // Starting from the current alpha lets a fade-out interrupt a fade-in without a jump.
        this.startAlpha = this.alpha;
        this.targetAlpha = 0;
        this.duration = duration;
    }
}
