/*
 * Static pass-through between CommandQueue and AudioEngine. Every engine call the queue makes goes
 * through this one place: starting, stopping, loading, unloading, volume and state polling.
 */
package app.economy;

import app.audio3.AudioEngine;

/**
 * Each method forwards to the AudioEngine call of the same name and returns its result unchanged;
 * getSlotState forwards getState.
 */
public final class ServiceBridge {
   public static boolean traceEnabled;

   public static int play(int id) {
      int result = AudioEngine.play(id);
      if (traceEnabled) {
      }

      return result;
   }

   /**
    * CommandQueue keeps the returned value as a slot handle and reads -1 as a failed start.
    */
   public static int playWithFlags(int id, int flags) {
      int result = AudioEngine.playWithFlags(id, flags);
      if (traceEnabled) {
      }

      return result;
   }

   public static void stopAll() {
      AudioEngine.stopAll();
      if (traceEnabled) {
      }

   }

   public static void unload(int id) {
      AudioEngine.unload(id);
      if (traceEnabled) {
      }

   }

   public static boolean isPlayingAnyOf(int id) {
      boolean result = AudioEngine.isPlayingAnyOf(id);
      if (traceEnabled) {
      }

      return result;
   }

   public static boolean setVolume(int handle, int volume) {
      boolean result = AudioEngine.setVolume(handle, volume);
      if (traceEnabled) {
      }

      return result;
   }

   public static void updateFrame() {
      AudioEngine.updateFrame();
      if (traceEnabled) {
      }

   }

   /**
    * CommandQueue reads state 1 as finished, and 0 as finished only when isPlayingAnyOf is false
    * for the page.
    */
   public static int getSlotState(int handle) {
      int result = AudioEngine.getState(handle);
      if (traceEnabled) {
      }

      return result;
   }

   public static boolean load(int id) {
      boolean result = AudioEngine.load(id);
      if (traceEnabled) {
      }

      return result;
   }

   /**
    * In CommandQueue a false result leaves the stop command pending, so it is tried again on a
    * later tick.
    */
   public static boolean stop(int handle) {
      boolean result = AudioEngine.stop(handle);
      if (traceEnabled) {
      }

      return result;
   }

   public static boolean stopAllOf(int id) {
      boolean result = AudioEngine.stopAllOf(id);
      if (traceEnabled) {
      }

      return result;
   }
}
