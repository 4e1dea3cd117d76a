package app.economy;

import app.audio3.AudioEngine;

/**
 * Each method forwards to the AudioEngine call shown and returns its result unchanged. The names
 * follow the queue's usage rather than the call: releaseSlot calls load, isPlayingPage calls stop,
 * isSlotPending calls setVolume.
 */
public final class ServiceBridge {
   public static boolean traceEnabled;

   public static int enqueueDefault(int id) {
      int result = AudioEngine.play(id);
      if (traceEnabled) {
      }

      return result;
   }

   public static int enqueueTimed(int id, int argument) {
      int result = AudioEngine.playWithFlags(id, argument);
      if (traceEnabled) {
      }

      return result;
   }

   public static void reset() {
      AudioEngine.stopAll();
      if (traceEnabled) {
      }

   }

   public static void stopSlot(int id) {
      AudioEngine.unload(id);
      if (traceEnabled) {
      }

   }

   public static boolean isSlotReserved(int id) {
      boolean result = AudioEngine.isPlayingAnyOf(id);
      if (traceEnabled) {
      }

      return result;
   }

   public static boolean isSlotPending(int handle, int argument) {
      boolean result = AudioEngine.setVolume(handle, argument);
      if (traceEnabled) {
      }

      return result;
   }

   public static void clearAll() {
      AudioEngine.updateFrame();
      if (traceEnabled) {
      }

   }

   public static int getSlotState(int handle) {
      int result = AudioEngine.getState(handle);
      if (traceEnabled) {
      }

      return result;
   }

   public static boolean releaseSlot(int id) {
      boolean result = AudioEngine.load(id);
      if (traceEnabled) {
      }

      return result;
   }

   public static boolean isPlayingPage(int handle) {
      boolean result = AudioEngine.stop(handle);
      if (traceEnabled) {
      }

      return result;
   }

   public static boolean isSlotReady(int id) {
      boolean result = AudioEngine.stopAllOf(id);
      if (traceEnabled) {
      }

      return result;
   }
}
