package app.currency.tracking;

import app.audio.AudioEngine;

/**
 * Each method forwards one AudioEngine call of the same name; update forwards updateFrame.
 */
public final class QueueBridge {

    public static boolean busy = false;

    public static int play(int id) {
        int result=AudioEngine.play(id);
        return result;
    }

    public static int playWithFlags(int id, int flags) {
        int result=AudioEngine.playWithFlags(id,flags);
        return result;
    }

    public static void stopAll() {
        AudioEngine.stopAll();
    }

    public static void unload(int id) {
        AudioEngine.unload(id);
    }

    public static boolean isAnyPlaying(int id) {
        boolean result=AudioEngine.isAnyPlaying(id);
        return result;
    }

    public static boolean setVolume(int id, int volume) {
        boolean result=AudioEngine.setVolume(id,volume);
        return result;
    }

    public static void update() {
        AudioEngine.updateFrame();
    }

    public static int getState(int id) {
        int state=AudioEngine.getState(id);
        return state;
    } // end of method

    public static boolean load(int id) {
        boolean result=AudioEngine.load(id);
        return result;
    } // end of method

    public static boolean stop(int id) {
        boolean result=AudioEngine.stop(id);
        return result;
    } // end of method

    public static boolean stopGroup(int id) {
        boolean result=AudioEngine.stopGroup(id);
        return result;
    }

} //end of class
