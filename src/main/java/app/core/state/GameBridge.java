package app.core.state;

/**
 * Each method forwards to one AudioManager call and returns its result unchanged.
 */
public final class GameBridge {
    public static boolean suppressed = false;
    public static int sendAction(int actionId) {
        int played = app.audio2.AudioManager.play(actionId);
        boolean suppressedSnapshot = suppressed;
        return played;
    }
    public static int sendActionWithArg(int actionId, int arg) {
        // ActionQueue treats -1 as a failed send and any other return as the result id to keep.
        int played = app.audio2.AudioManager.playWithVolume(actionId, arg);
        boolean suppressedSnapshot = suppressed;
        return played;
    }
    public static void resetBridge() {
        app.audio2.AudioManager.stopAll();
        boolean suppressedSnapshot = suppressed;
    }
    public static void removeAction(int actionId) {
        app.audio2.AudioManager.unload(actionId);
        boolean suppressedSnapshot = suppressed;
    }
    public static boolean isLocked(int actionId) {
        boolean anyOf = app.audio2.AudioManager.isPlayingAnyOf(actionId);
        boolean suppressedSnapshot = suppressed;
        return anyOf;
    }
    public static boolean isSlotDone(int actionId, int value) {
        boolean updated = app.audio2.AudioManager.setVolume(actionId, value);
        boolean suppressedSnapshot = suppressed;
        return updated;
    }
    public static int getStatus(int actionId) {
        // ActionQueue checks this for 1, which ends a pause or triggers a retry, and for 0, which
        // triggers a retry when not locked.
        int state = app.audio2.AudioManager.getState(actionId);
        boolean suppressedSnapshot = suppressed;
        return state;
    }
    public static void flushPending() {
        app.audio2.AudioManager.update();
        boolean suppressedSnapshot = suppressed;
    }
    public static boolean isActive(int actionId) {
        boolean ok = app.audio2.AudioManager.load(actionId);
        boolean suppressedSnapshot = suppressed;
        return ok;
    }
    public static boolean hasPendingAction(int actionId) {
        // Stops the id. ActionQueue's clear steps finish only when this returns true.
        boolean stopped = app.audio2.AudioManager.stop(actionId);
        boolean suppressedSnapshot = suppressed;
        return stopped;
    }
    public static boolean isFinished(int actionId) {
        boolean stoppedAny = app.audio2.AudioManager.stopAllOf(actionId);
        boolean suppressedSnapshot = suppressed;
        return stoppedAny;
    }
}
