/*
 * Holds the three shared timelines that ShooterBehavior loads on demand, one per variant. They can
 * be reset, advanced by the frame tick, or released together, and each call skips a slot that is
 * still null.
 */
package app.battle;

import app.game.play.FrameTimer;
import app.game.play.Timeline;

public final class HudSprites {
    public static Timeline hudTop = null;
    public static Timeline hudMid = null;
    public static Timeline hudBottom = null;

    public static void hideAll() {
        if (hudTop != null) {
            // Passes false and rewinds to 0; disposeAll passes true instead.
            hudTop.stopVoices(false);
            hudTop.rewind(0);
        }
        if (hudMid != null) {
            hudMid.stopVoices(false);
            hudMid.rewind(0);
        }
        if (hudBottom != null) {
            hudBottom.stopVoices(false);
            hudBottom.rewind(0);
        }
    }

    public static void advanceAll() {
        if (hudTop != null) {
            hudTop.advance(FrameTimer.tickMs);
        }
        if (hudMid != null) {
            hudMid.advance(FrameTimer.tickMs);
        }
        if (hudBottom != null) {
            hudBottom.advance(FrameTimer.tickMs);
        }
    }

    /**
     * Nulling the slots makes the next ShooterBehavior of that variant load a fresh timeline.
     */
    public static void disposeAll() {
        if (hudTop != null) {
            hudTop.stopVoices(true);
            hudTop = null;
        }
        if (hudMid != null) {
            hudMid.stopVoices(true);
            hudMid = null;
        }
        if (hudBottom != null) {
            hudBottom.stopVoices(true);
            hudBottom = null;
        }
    }
}
