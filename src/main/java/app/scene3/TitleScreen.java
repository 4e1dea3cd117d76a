/*
 * Positions and fades a twelve-frame sprite. drawFrame selects a frame, places the sprite and
 * starts the fade-in. setFrame must run each tick to advance the fade and apply it, and draw
 * renders the result.
 */
package app.scene3;

import app.animation.SpritePlayer;
import app.ease.Interpolator;
import app.economy.GameState;
import app.font.Effects;

public final class TitleScreen {
	private static SpritePlayer sprite;
	private static Interpolator timer;
	private static short[] frames = new short[] {
		13536, 13539, 13543, 13533,
		13541, 13535, 13534, 13540,
		13537, 13542, 13538, 13544,
	};

	public static void init() {
		timer = new Interpolator(0, 6);
		sprite = new SpritePlayer(frames);
		sprite.setOrigin(Effects.getWidth(2114), Effects.getHeight(2114));
	}

	public static void setFrame(int time) {
		timer.advance();
		sprite.advance(time);
		sprite.alpha = timer.value;
	}

	public static void placeAt(int x, int y) {
		// Guests keep y as given. Everyone else is raised by 64, the same shift that drawFrame
		// applies.
		int offsetY = GameState.guest ? y : y - 64;
		sprite.setPosition(x, offsetY);
	}

	public static void drawFrame(int frame, int x, int y) {
		sprite.setPosition(x, y - 64);
		sprite.setFrame(frame);
		sprite.setTarget(80, 117);
		timer.setTarget(255);
	}

	public static void release() {
		timer = null;
		sprite = null;
	}

	public static void draw() { sprite.drawAtStart(); }

	public static void hide() { timer.setTarget(0); }
}
