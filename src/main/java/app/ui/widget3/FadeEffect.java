/*
 * Animates an overlay alpha between two values over a duration, and tiles image 4599 at that alpha
 * over a 1280x752 area. reset starts a rise from 0 to 128 over 500 units, startFade starts a fall
 * from the current alpha to 0, and tick advances whichever fade is running.
 */
package app.ui.widget3;

import app.font.Effects;
import app.zenrivel.FrameTimer;
import app.ui.graphics.FrameUtil;

public final class FadeEffect {
    int alpha = 0;
    /**
     * -1 means no fade is running, so tick leaves alpha as it is.
     */
    private int fadeTarget = -1;

    private int fadeFrom = 0;
    private int elapsed = 0;
    private int duration = 0;

    public final void tick() {
        if (fadeTarget != -1) {
            int t = FrameTimer.getEstimate();
            // The shift drops the low 16 bits of the frame estimate, and a negative estimate adds
            // nothing.
            elapsed += Math.max(0, t) >> 16;

            elapsed = Math.min(elapsed, duration);
            float fade = (float) elapsed / duration;
            alpha = (int) FrameUtil.smoothStep(fadeFrom, fadeTarget, fade);
            alpha = FrameUtil.clamp(alpha, 0, 255);

            // Clearing the target once elapsed reaches duration holds alpha at its final value.
            if (elapsed == duration) {
                fadeTarget = -1;
            }
        }
    }

    public final void reset(int i) {
        elapsed = 0;
        alpha = 0;
        fadeFrom = 0;
        fadeTarget = 128;
        duration = 500;
    }

    public final void draw() {
        if (alpha != 0) {
            int xInc = 64, yInc = 64;

            for (int wx = 0; wx < 1280; wx += xInc) {
                for (int wy = 0; wy < 752; wy += yInc) {
                    Effects.drawImageEx(4599, wx, wy, false, 0, alpha);
                }
            }
        }
    }

    public final void startFade(int duration) {
        elapsed = 0;
        fadeFrom = alpha;
        fadeTarget = 0;
        this.duration = duration;
    }
}
