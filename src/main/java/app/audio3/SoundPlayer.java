/*
 * Plays raw resources through a fixed table of seven MediaPlayer slots, which load fills. Every
 * other method takes the slot number load returned. players must be allocated before load is
 * called.
 */
package app.audio3;

import android.media.MediaPlayer;
import android.net.Uri;

import dk.torlatro.android.PMActivity;

public final class SoundPlayer {
    public static MediaPlayer[] players;
    public static boolean[] loaded;

    public static int getPosition(int channel) {
        return players[channel].getCurrentPosition();
    }

    // Loads the raw resource into the first free slot; returns the slot or -1 when all are taken
    public static int load(String id, int channel) {
        for(int slot = 0; slot < 7; ++slot) {
            if (players[slot] == null) {
                // The name keeps only the text after the last '/' (char 47) and drops its last
                // four characters, for example "sfx/Boom.ogg" becomes "boom".
                Uri rawUri = Uri.parse("android.resource://game.app.example/raw/" + id.substring(id.lastIndexOf(47) + 1, id.length() - 4).toLowerCase());
                players[slot] = MediaPlayer.create(PMActivity.instance, rawUri);
                players[slot].setLooping(false);

                // Any exception from prepare is swallowed, so the slot is returned whether or not
                // preparing succeeded.
                try {
                    players[slot].prepare();
                } catch (Exception e) {
                }

                return slot;
            }
        }

        return -1;
    }

    public static void start(int channel) {
        players[channel].start();
    }

    public static void seekTo(int channel, int position) {
        players[channel].seekTo(position);
    }

    public static boolean isPlaying(int channel) {
        // Returns false for a missing table or empty slot instead of throwing; the other methods
        // expect the slot to be occupied.
        return players != null && players[channel] != null ? players[channel].isPlaying() : false;
    }

    public static void pause(int channel) {
        players[channel].pause();
    }

    /**
     * Setting the slot to null lets load reuse it for another sound.
     */
    public static void release(int channel) {
        if (players[channel] != null) {
            players[channel].release();
            players[channel] = null;
        }

    }
}
