/*
 * Static facade that streams mixed audio from the PMAudioAPI layer into one AudioTrack and
 * forwards sound load, play and stop calls to that layer. init() must run first: it sizes the
 * shared sample buffer, creates the track, initializes the layer and starts a MixerThread, which
 * then calls mixBuffer() repeatedly on its own thread. pause(), resume() and destroy() coordinate
 * that thread with the track. While enabled is false, the play calls return -1 without reaching
 * the layer.
 */
package app.audio2;

import android.media.AudioTrack;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.PMOS;

public final class AudioManager {
   private static AudioTrack track;
   public static MixerThread mixer;
   private static short[] buffer;
   private static boolean enabled = true;
   private static boolean started = false;

   public static int play(int soundId) {
      int handle;
      if(!enabled) {
         handle = -1;
      } else {
         handle = playWithVolume(soundId, 256);
      }

      return handle;
   }

   public static int playWithVolume(int soundId, int volume) {
      int handle;
      if(!enabled) {
         handle = -1;
      } else {
         handle = PMAudioAPI.Play((short)soundId, volume);
      }

      return handle;
   }

   public static void pause() {
      // Pausing the mixer first blocks until its thread is parked, so no write reaches the track
      // after the track is paused.
      if(mixer != null) {
         mixer.pauseMixer();
      }

      if(track != null) {
         track.pause();
      }

   }

   public static void unload(int soundId) {
      PMAudioAPI.Unload((short)soundId);
   }

   public static boolean init() {
      byte channelConfig;
      if(PMOS.API_LEVEL < 5) {
         channelConfig = 3;
      } else {
         channelConfig = 12;
      }

      byte encoding = 2;
      // The short buffer gets half the minimum byte count at two bytes per short, so 4096 bytes
      // become 2048 shorts; the byte count itself goes to the track and to the native layer.
      int minBufferSize = AudioTrack.getMinBufferSize(22050, channelConfig, encoding);
      buffer = new short[minBufferSize >> 1];
      track = new AudioTrack(3, 22050, channelConfig, encoding, minBufferSize, 1);
      PMAudioAPI.Initialize("audio_qhd.pac", minBufferSize);
      mixer = new MixerThread();
      mixer.start();
      return true;
   }

   public static boolean load(int soundId) {
      return PMAudioAPI.Load((short)soundId);
   }

   public static boolean setVolume(int handle, int volume) {
      return PMAudioAPI.SetVolume(handle, volume);
   }

   public static int getState(int handle) {
      return PMAudioAPI.GetState(handle);
   }

   public static void resume() {
      if(mixer != null) {
         mixer.resumeMixer();
      }

      if(track != null) {
         track.play();
      }

   }

   public static boolean update() {
      PMAudioAPI.End();
      PMAudioAPI.Update();
      return PMAudioAPI.Begin();
   }

   public static boolean stop(int handle) {
      return PMAudioAPI.Stop(handle);
   }

   public static void destroy() {
      // The mixer is stopped and waited for before the track is released and nulled, because
      // mixBuffer() dereferences the track on that thread; this also needs init() to have run, or
      // mixer is null.
      mixer.requestStop();
      track.release();
      track = null;
      PMAudioAPI.Destroy();
   }

   public static boolean stopAllOf(int soundId) {
      return PMAudioAPI.StopAllOf((short)soundId);
   }

   public static void mixBuffer() {
      PMAudioAPI.UpdateAsync(buffer);
      track.write(buffer, 0, buffer.length);
      // Playback starts on the first call where getState() returns 1, after one buffer has already
      // been written, and started keeps later calls from starting it again.
      if(!started && track.getState() == 1) {
         track.play();
         started = true;
      }

   }

   public static boolean isPlayingAnyOf(int soundId) {
      return PMAudioAPI.IsPlayingAnyOf((short)soundId);
   }

   public static void stopAll() {
      PMAudioAPI.StopAll();
   }
}
