/*
 * Keeps up to seven MediaPlayer slots for sounds loaded from the app's raw resources. loadSound
 * fills the first empty slot and returns its index, and the other methods take that index. players
 * must already hold an array of at least seven entries before any call.
 */
package app.audio;

import android.media.MediaPlayer;
import android.net.Uri;

import dk.torlatro.android.PMActivity;

public final class SoundEffectPlayer {
	public static boolean[] ready;
	public static MediaPlayer[] players;
	
	public static int loadSound(String filename, int groupId)
	{
        Uri path;
        int playerIndex = -1;
		
		// Returns -1 when all seven slots are occupied.
		for (int i = 0; i < 7; i++)
		{
			if (players[i] == null)
			{
				playerIndex = i;
				String name = filename;
				int slash = name.lastIndexOf('/');
				
				// Strip the directory and the four-character extension
				name = name.substring(slash + 1, name.length() - 4);
				
				// Raw resource names are lower case, so for example "sfx/Boom.ogg" becomes "boom".
				name = name.toLowerCase();
				
				path = Uri.parse("android.resource://" + PMActivity.instance.getPackageName() + "/raw/" + name);
                players[playerIndex] = MediaPlayer.create(PMActivity.instance, path);
                players[playerIndex].setLooping(false);

                try {
                    // Any exception from prepare is ignored, and the slot keeps the player.
                    players[playerIndex].prepare();
                }
                catch (Exception e)
                {
                }

				break;
			}			
		}
		
		return playerIndex;
	}
	
	public static void startPlayer(int playerIndex)
	{
		players[playerIndex].start();
	}
	
	public static void seekTo(int playerIndex, int position)
	{
		players[playerIndex].seekTo(position);
	}
	
	public static boolean isPlaying(int playerIndex)
	{
		// Returns false, instead of failing, when the array or the slot is null.
		return players != null ? (players[playerIndex] != null ? players[playerIndex].isPlaying() : false) : false;
	}
	
	public static void pausePlayer(int playerIndex)
	{
		players[playerIndex].pause();
	}
	
	public static void release(int playIndex)
	{
		if (players[playIndex] != null)
		{
			players[playIndex].release();
			// Clearing the slot lets loadSound reuse it.
			players[playIndex] = null;
		}
	}
	
	public static int getPosition(int playIndex)
	{
		return players[playIndex].getCurrentPosition();
	}	
}
