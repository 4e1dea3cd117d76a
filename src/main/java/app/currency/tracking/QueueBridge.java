package app.currency.tracking;

import app.audio.AudioEngine;

/**
 * Each method forwards one AudioEngine call of the same name; update forwards updateFrame.
 */
public final class QueueBridge {

    public static boolean busy = false;

    public static int play(int id) {
        return AudioEngine.play(id);
    }

    public static int playWithFlags(int id, int flags) {
        return AudioEngine.playWithFlags(id,flags);
    }

    public static void stopAll() {
        AudioEngine.stopAll();
    }

    public static void unload(int id) {
        AudioEngine.unload(id);
    }

    public static boolean isAnyPlaying(int id) {
        return AudioEngine.isAnyPlaying(id);
    }

    public static boolean setVolume(int id, int volume) {
        return AudioEngine.setVolume(id,volume);
    }

    public static void update() {
        AudioEngine.updateFrame();
    }

    public static int getState(int id) {
        return AudioEngine.getState(id);
    } // end of method

    public static boolean load(int id) {
        return AudioEngine.load(id);
    } // end of method

    public static boolean stop(int id) {
        return AudioEngine.stop(id);
    } // end of method

    public static boolean stopGroup(int id) {
        return AudioEngine.stopGroup(id);
    }

} //end of class
