/*
 * Holds three shared timelines, one per actor kind, which BaseStateController loads only while the
 * matching field is null. stopAll passes false to updateAudio and rewinds each loaded timeline to
 * 0, applyVolume advances each by the frame rate, and releaseAll passes true and clears the
 * references.
 */
package app.map.tiles;

import app.animation2.FrameTimer;
import app.animation2.Timeline;

public final class AudioMixer {
    public static Timeline playerTrack = null;
    public static Timeline enemyTrack = null;
    public static Timeline bossTrack = null;

    /**
     * Null tracks are skipped, so this is harmless before any controller of that kind exists.
     */
    public static void stopAll() {
        if (playerTrack != null) {
            playerTrack.updateAudio(false);
            playerTrack.seek(0);
        }
        if (enemyTrack != null) {
            enemyTrack.updateAudio(false);
            enemyTrack.seek(0);
        }
        if (bossTrack != null) {
            bossTrack.updateAudio(false);
            bossTrack.seek(0);
        }
    }

    public static void applyVolume() {
        if (playerTrack != null) playerTrack.advance(FrameTimer.frameRate);
        if (enemyTrack != null) enemyTrack.advance(FrameTimer.frameRate);
        if (bossTrack != null) bossTrack.advance(FrameTimer.frameRate);
    }

    /**
     * Clearing the fields means the next BaseStateController of each kind loads a fresh timeline
     * instead of reusing the released one.
     */
    public static void releaseAll() {
        if (playerTrack != null) {
            playerTrack.updateAudio(true);
            playerTrack = null;
        }
        if (enemyTrack != null) {
            enemyTrack.updateAudio(true);
            enemyTrack = null;
        }
        if (bossTrack != null) {
            bossTrack.updateAudio(true);
            bossTrack = null;
        }
    }
}
