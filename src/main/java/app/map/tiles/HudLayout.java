/*
 * Loads one timeline sprite and keeps a Vec2 reference. Each construction also rewrites the shared
 * static sizes for every instance.
 */
package app.map.tiles;

import app.animation2.FrameTimer;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;

public final class HudLayout {
	Timeline sprite;
	Vec2 listener;
	private static int baseWidth;
	private static int baseHeight;
	static int scaledWidth;
	private static int scaledHeight;
	static int budget;

	public HudLayout(Vec2 listener) {
		baseWidth = 20;
		baseHeight = 40;
		// Sizes become 16.16 fixed point: 20 * 65536 = 1310720, and budget is 80 * 65536.
		scaledWidth = baseWidth * 65536;
		scaledHeight = baseHeight * 65536;
		budget = 5242880;
		this.listener = listener;
		sprite = Timeline.load((short) 12869);
		sprite.stopEffects();
		sprite.advance(FrameTimer.frameRate);
	}
}
