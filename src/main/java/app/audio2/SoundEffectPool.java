/*
 * Keeps up to seven MediaPlayer instances in a shared static array, indexed by the slot numbers
 * that loadSound() hands out and the other methods take. The players array must be allocated
 * before loadSound() is called. release() empties a slot so that a later load can reuse it.
 */
package app.audio2;

import android.media.MediaPlayer;
import android.net.Uri;

import dk.torlatro.android.PMActivity;

public final class SoundEffectPool {
   public static MediaPlayer[] players;
   public static boolean[] prepared;

   public static int getPosition(int slot) {
      return players[slot].getCurrentPosition();
   }

   // Loads the raw resource named after the file part of the path into the first free slot.
   public static int loadSound(String path, int mode) {
      Uri uri = null;
      int slot = 0;
      int result;

      while(true) {
         found: {
            // Scans slots 0 to 6 for the first empty one; if all seven are taken, the loop exits
            // with -1.
            if(slot < 7) {
               if(players[slot] == null) {
                  int nameStart = path.lastIndexOf('/') + 1;
                  int length = path.length();
                  // Drops the directory and the last four characters, then lowercases:
                  // "sfx/Boom.ogg" gives start 4 and length 12, so the name is "boom".
                  String name = path.substring(nameStart, length - 4).toLowerCase();
                  uri = Uri.parse("android.resource://app.example.soundgame/raw/" + name);
                  break found;
               }

               ++slot;
               continue;
            }

            result = -1;
            break;
         }

         players[slot] = MediaPlayer.create(PMActivity.instance, uri);
         players[slot].setLooping(false);

         // An exception from prepare() is swallowed, so the slot is returned either way.
         try {
            players[slot].prepare();
         } catch (Exception e) {
            ;
         }

         result = slot;
         break;
      }

      return result;
   }

   public static void start(int slot) {
      players[slot].start();
   }

   public static void seekTo(int slot, int position) {
      players[slot].seekTo(position);
   }

   public static boolean isPlaying(int slot) {
      boolean playing;
      // Unlike the other accessors, this tolerates an unallocated array or an empty slot and
      // reports false.
      if(players != null && players[slot] != null) {
         playing = players[slot].isPlaying();
      } else {
         playing = false;
      }

      return playing;
   }

   public static void pause(int slot) {
      players[slot].pause();
   }

   public static void release(int slot) {
      if(players[slot] != null) {
         players[slot].release();
         players[slot] = null;
      }

   }
}
