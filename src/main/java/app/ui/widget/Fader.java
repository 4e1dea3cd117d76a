/*
 * Drives one overlay alpha through timed smoothStep fades and tiles a sprite at that alpha over a
 * 480×320 area. reset starts a fade from 0 up to 128 over 500 time units, and startFade fades from
 * whatever alpha is current down to 0. update must run every frame to advance the fade, and draw
 * reads the alpha it leaves.
 */
package app.ui.widget;

import app.frame.FrameTimer;
import app.render.TextureManager;
import app.ui.draw.PanelDrawer;

// Screen-wide fade overlay — draws a translucent
// grid of sprites at the current alpha
public final class Fader {
    int alpha = 0;
    /**
     * A value of -1 means no fade is running, so update leaves alpha alone.
     */
    private int to = -1;
    private int from = 0;
    private int elapsed = 0;
    private int duration = 0;

    // Slewing fade toward target alpha (0–128)
    public final void update() {
        if (to != -1) {
            int dt = FrameTimer.getCurrentDelay();
            // The frame delay is shifted right 16 bits before it is added, and a negative delay
            // counts as zero.
            elapsed += Math.max(0, dt) >> 16;
            // Capping elapsed at duration keeps progress at most 1, so the last frame lands on the
            // target. For example, duration 500, elapsed 480 plus 40 gives 500.
            elapsed = Math.min(elapsed, duration);
            float progress = (float) elapsed / duration;
            alpha = (int) PanelDrawer.smoothStep(from, to, progress);
            alpha = PanelDrawer.clamp(alpha, 0, 255);
            if (elapsed == duration) {
                to = -1;
            }
        }
    }

    public final void reset(int glyph) {
        elapsed = 0;
        alpha = 0;
        from = 0;
        to = 128;
        duration = 500;
    }

    // Tile the overlay sprite across the 480×320 area
    public final void draw() {
        // A fully transparent overlay skips all 150 sprite draws.
        if (alpha == 0) return;
        for (int px = 0; px < 480; px += 32) {
            for (int py = 0; py < 320; py += 32) {
                TextureManager.drawSpriteFlippedAlpha(4599, px, py, false, 0, alpha);
            }
        }
    }

    public final void startFade(int duration) {
        elapsed = 0;
        from = alpha;
        to = 0;
        this.duration = duration;
    }
}
