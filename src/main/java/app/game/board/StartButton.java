package app.game.board;

import app.core.state.ServerConfig;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;

public final class StartButton {
	// start button position
	private static int[] buttonPos = {574, 670};

	private static boolean initialized = false;

	// start button animation and collision
	private static AnimatedSprite menuSprite;

	public static void load() {
		if(!initialized) {
			initialized = true;
			if(ServerConfig.tutorialDone) {
				for(int i = 0; i < buttonPos.length; i++) buttonPos[i] /= 2;
			}
		}
		AnimationFrame[] frames = new AnimationFrame[] {new AnimationFrame(2061, 3, 0, false), new AnimationFrame(2064, 9, 12, false)};  // ids, holdDuration, nextShift, randomOffset

		menuSprite = new AnimatedSprite(frames, true);  // animations, randomOffset
		menuSprite.setPosition(buttonPos[0], buttonPos[1]);  // xPos, yPos
	}

	public static void animate(int dt) {
		// The animation always advances by 33 whatever dt is passed.
		menuSprite.update(33);  // delta
	}

	public static void unload() {
	}

	public static void draw() {
		menuSprite.draw();
	}

	// trigger button press
	public static void play() {
		// Moves to the second frame entry.
		menuSprite.setNextIndex(1);  // loopStart
	}
}
