/*
 * Tiles sprite 469 across the top edge every 32 pixels.
 */
package app.minigame;

import app.render.cache.SpriteCache;

public final class StripeRenderer {
	public static void drawStripes() {
		for (int x = 0; x < 640; x += 32) {
			SpriteCache.drawSprite(469, x, 0);
		}
	}
}
