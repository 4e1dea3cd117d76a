/*
 * Slides a sprite, chosen from one of two six-frame sets, on and off screen with a PointTween, and
 * draws a fixed tile at (sceneWidth, sceneHeight). load must run first. setVolume, called each
 * frame, advances the sprite and the tween and copies the tween's position onto the sprite.
 */
package app.scene3;

import app.animation.SpritePlayer;
import app.ease.PointTween;
import app.economy.GameState;
import app.economy.MersenneTwister;
import app.render.tiles.TileCache;

public final class MusicPlayer {
	private static int lastTrack;
	private static boolean initialized = false;
	private static short[] trackIds; // sprite frames
	private static PointTween clock;
	private static SpritePlayer track;
	public static int sceneHeight = 361;
	private static int[] sizes = new int[] {794, 229};
	public static int sceneWidth = 1280;
	private static short[] trackIdsA = new short[] {13527, 13528, 13529, 13530, 13531, 13532};
	private static short[] trackIdsB = new short[] {13549, 13550, 13545, 13546, 13547, 13548};

	public static void load() {
		if (!initialized) {
			initialized = true;
			if (GameState.paused) {
				for (int i = 0; i < sizes.length; i++) sizes[i] = sizes[i] / 2;
				sceneHeight = sceneHeight / 2;
			}
		}

		// Mode values of 1 or lower use the first set.
		if (GameState.mode <= 1) {
			trackIds = trackIdsA;
		} else {
			trackIds = trackIdsB;
		}

		// The tween starts at x 2560, twice the 1280 scene width. pickTrack later sets its target
		// to sizes, and resetClock sends it back to 2560.
		clock = new PointTween(2560, sizes[1], 30);
		track = new SpritePlayer(trackIds);
		track.layer = 2;
		track.setPosition(clock.getValue());
	}

	public static void setVolume(int event) {
		track.advance(event);
		clock.advance();
		track.setPosition(clock.getValue());
	}

	public static boolean isFinished() { return clock.isMoving(); }

	public static void release() {
		track = null;
		clock = null;
	}

	public static void render() {
		track.drawAtStart();
		TileCache.drawAt(2073, sceneWidth, sceneHeight);
	}

	// pick a random track that differs from the last one
	public static void pickTrack() {
		int index = MersenneTwister.nextIntInRange(0, trackIds.length - 1);

		// lastTrack starts at 0, so the first pick never returns index 0 either.
		while (index == lastTrack) {
			index = MersenneTwister.nextIntInRange(0, trackIds.length - 1);
		}

		lastTrack = index;
		track.setFrame(lastTrack);
		clock.setTargets(sizes[0], sizes[1]);
	}

	public static void resetClock() { clock.setTargets(2560, sizes[1]); }

	public static void stop() {
		track.setOpacity(0);
	}
}
