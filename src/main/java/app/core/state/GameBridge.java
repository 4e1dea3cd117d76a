/*
 * Thin static layer between ActionQueue and the audio manager, so the queue reaches the audio
 * layer only through these methods; ActionQueue and ServerConfig hold no audio state themselves.
 */
package app.core.state;

/**
 * Each method forwards to the AudioManager call of the same name and returns its result unchanged.
 */
public final class GameBridge {
    public static boolean suppressed = false;
    public static int play(int actionId) {
        int played = app.audio2.AudioManager.play(actionId);
        boolean suppressedSnapshot = suppressed;
        return played;
    }
    /**
     * ActionQueue treats -1 as a failed send (counting failures and retrying); any other value
     * becomes the slot's result id, later used for stop and setVolume.
     */
    public static int playWithVolume(int actionId, int volume) {
        int played = app.audio2.AudioManager.playWithVolume(actionId, volume);
        boolean suppressedSnapshot = suppressed;
        return played;
    }
    /**
     * Called by a reset-queue slot before it frees every slot ahead of it.
     */
    public static void stopAll() {
        app.audio2.AudioManager.stopAll();
        boolean suppressedSnapshot = suppressed;
    }
    /**
     * Called when a pause ends, by remove slots, and when a reset-queue slot frees the pending
     * target.
     */
    public static void unload(int actionId) {
        app.audio2.AudioManager.unload(actionId);
        boolean suppressedSnapshot = suppressed;
    }
    /**
     * With getState returning 0, a false result here makes processQueue replay a finished action.
     */
    public static boolean isPlayingAnyOf(int actionId) {
        boolean anyOf = app.audio2.AudioManager.isPlayingAnyOf(actionId);
        boolean suppressedSnapshot = suppressed;
        return anyOf;
    }
    public static boolean setVolume(int actionId, int volume) {
        boolean updated = app.audio2.AudioManager.setVolume(actionId, volume);
        boolean suppressedSnapshot = suppressed;
        return updated;
    }
    public static int getState(int actionId) {
        // ActionQueue checks this for 1, which ends a pause or triggers a retry, and for 0, which
        // triggers a retry when isPlayingAnyOf is false.
        int state = app.audio2.AudioManager.getState(actionId);
        boolean suppressedSnapshot = suppressed;
        return state;
    }
    public static void update() {
        app.audio2.AudioManager.update();
        boolean suppressedSnapshot = suppressed;
    }
    /**
     * ActionQueue ignores the result; it loads ids on first registration, one step before a
     * delayed action sends, and in dispose slots.
     */
    public static boolean load(int actionId) {
        boolean ok = app.audio2.AudioManager.load(actionId);
        boolean suppressedSnapshot = suppressed;
        return ok;
    }
    /**
     * False keeps clear slots pending, which halts processQueue until its next call.
     */
    public static boolean stop(int actionId) {
        boolean stopped = app.audio2.AudioManager.stop(actionId);
        boolean suppressedSnapshot = suppressed;
        return stopped;
    }
    public static boolean stopAllOf(int actionId) {
        boolean stoppedAny = app.audio2.AudioManager.stopAllOf(actionId);
        boolean suppressedSnapshot = suppressed;
        return stoppedAny;
    }
}
