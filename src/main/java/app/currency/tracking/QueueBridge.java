package app.currency.tracking;

import app.audio.AudioEngine;

/**
 * Each method forwards one AudioEngine call. Go by the call, not the name: hasCompleted loads,
 * isWaitingFor stops, isSlotActive sets volume, isReady asks isAnyPlaying.
 */
public final class QueueBridge {

    public static boolean busy = false;

    public static int enqueueDefault(int id) {
        int result=AudioEngine.play(id);
        return result;
    }

    public static int enqueueTimed(int id, int value) {
        int result=AudioEngine.playWithFlags(id,value);
        return result;
    }

    public static void clearAll() {
        AudioEngine.stopAll();
    }

    public static void cancelSlot(int id) {
        AudioEngine.unload(id);
    }

    public static boolean isReady(int id) {
        boolean result=AudioEngine.isAnyPlaying(id);
        return result;
    }

    public static boolean isSlotActive(int id, int value) {
        boolean result=AudioEngine.setVolume(id,value);
        return result;
    }

    public static void update() {
        AudioEngine.updateFrame();
    }

    public static int getState(int id) {
        int state=AudioEngine.getState(id);
        return state;
    } // end of method

    public static boolean hasCompleted(int id) {
        boolean result=AudioEngine.load(id);
        return result;
    } // end of method

    public static boolean isWaitingFor(int id) {
        boolean result=AudioEngine.stop(id);
        return result;
    } // end of method

    public static boolean isDone(int id) {
        boolean result=AudioEngine.stopGroup(id);
        return result;
    }

} //end of class
