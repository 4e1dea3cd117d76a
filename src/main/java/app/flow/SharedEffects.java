package app.flow;

import app.fx.tween.FrameTimer;
import app.fx.tween.Track;

/**
 * The three tracks shared by all beam objects, one per size; loaded on first use and reset,
 * advanced and disposed here.
 */
public final class SharedEffects {
    /** Track for small beams. */
    public static Track sharedA = null;

    /** Track for medium beams. */
    public static Track sharedB = null;

    /** Track for large beams. */
    public static Track sharedC = null;

    /** Stops the sounds and rewinds each loaded track. */
    public static void resetAll() {
        // Only tracks already loaded by a BeamBehaviour are touched; they stay loaded.
        if (sharedA != null) {
            sharedA.triggerSounds(false);
            sharedA.seek(0);
        }
        if (sharedB != null) {
            sharedB.triggerSounds(false);
            sharedB.seek(0);
        }
        if (sharedC != null) {
            sharedC.triggerSounds(false);
            sharedC.seek(0);
        }
    }

    /** Advances each loaded track by one frame. */
    public static void tickAll() {
        if (sharedA != null) sharedA.advance(FrameTimer.frameCost);
        if (sharedB != null) sharedB.advance(FrameTimer.frameCost);
        if (sharedC != null) sharedC.advance(FrameTimer.frameCost);
    }

    /** Releases each loaded track. */
    public static void disposeAll() {
        if (sharedA != null) {
            sharedA.triggerSounds(true);
            // Clearing the field lets the next BeamBehaviour of this kind load the track again.
            sharedA = null;
        }
        if (sharedB != null) {
            sharedB.triggerSounds(true);
            sharedB = null;
        }
        if (sharedC != null) {
            sharedC.triggerSounds(true);
            sharedC = null;
        }
    }
}
