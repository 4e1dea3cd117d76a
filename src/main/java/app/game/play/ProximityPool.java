/*
 * Keeps up to 50 timed entries, each played through QueueBridge.playWithFlags with its own alpha.
 * Free slots form a linked list through nextIndex, headed by freeHead and ending in -1; reset
 * rebuilds that chain and must run before spawning. spawn takes the head slot and sets its alpha
 * from how far the point lies outside the bounds. setCamera both moves those bounds and ticks
 * every active slot, pushing finished ones back onto the front of the list.
 */
package app.game.play;

import app.currency.tracking.QueueBridge;
import app.geom.Rect2;
import app.util.EvtaNex;

public final class ProximityPool {
	private static boolean[] active;
	private static int[] lifetime;
	private static int[] spriteId;
	private static int freeHead;
	private static int[] alpha;
	private static int[] nextIndex;
	private static Rect2 bounds;
	public static void reset() {
		// chain all slots into the free list
		for (int i = 0; i < 50; i += 1) {
			if (i == 49) {
				ProximityPool.nextIndex[i] = -1;
			}
			else {
				ProximityPool.nextIndex[i] = i + 1;
			}
			ProximityPool.active[i] = false;
		}
		ProximityPool.freeHead = 0;
	}
	public static void setCamera(final int cameraX, final int cameraY) {
		ProximityPool.bounds.left = cameraX;
		ProximityPool.bounds.top = cameraY;
		ProximityPool.bounds.right = GameConstants.worldWidthFixed + cameraX;
		ProximityPool.bounds.bottom = GameConstants.worldHeightFixed + cameraY;
		for (int i = 0; i < 50; i = i + 1) {
			if (ProximityPool.active[i]) {
				final int result = QueueBridge.playWithFlags(ProximityPool.spriteId[i], ProximityPool.alpha[i]);
				if (ProximityPool.lifetime[i] > 0) {
					ProximityPool.lifetime[i] = ProximityPool.lifetime[i] - FrameTimer.tickMs;
				}
				// A slot ends when playWithFlags returns anything but -1, or once its lifetime of
				// 200 has run down by FrameTimer.tickMs per call.
				if (result != -1 || ProximityPool.lifetime[i] <= 0) {
					ProximityPool.nextIndex[i] = ProximityPool.freeHead;
					ProximityPool.freeHead = i;
					ProximityPool.active[i] = false;
				}
			}
		}
	}
	public static void spawn(final int originX, final int originY, final int x, final int y) {
		final int slot = ProximityPool.freeHead;
		// A freeHead of -1 means all 50 slots are in use, and the spawn is dropped.
		if (slot >= 0) {
			ProximityPool.freeHead = ProximityPool.nextIndex[slot];
			ProximityPool.active[slot] = true;
			ProximityPool.spriteId[slot] = 1272;
			ProximityPool.lifetime[slot] = 200;
			int distanceX;
			if (x < ProximityPool.bounds.left) {
				distanceX = ProximityPool.bounds.left - x;
			}
			else if (x > ProximityPool.bounds.right) {
				distanceX = x - ProximityPool.bounds.right;
			}
			else {
				distanceX = 0;
			}
			int distance;
			if (y < ProximityPool.bounds.top) {
				distance = ProximityPool.bounds.top - y;
			}
			else if (y > ProximityPool.bounds.bottom) {
				distance = y - ProximityPool.bounds.bottom;
			}
			else {
				distance = 0;
			}
			// full alpha inside the view, fading out with distance from its edge
			if (distanceX == 0 && distance == 0) {
				ProximityPool.alpha[slot] = 255;
			}
			else {
				// The larger of the two axis distances is used. A point 3276800 outside the bounds
				// gives divFixed 32768, so alpha is (65536 - 32768) * 255 >> 16 = 127.
				if (distanceX > distance) {
					distance = distanceX;
				}
				if (distance > 6553600) {
					ProximityPool.alpha[slot] = 0;
				}
				else {
					ProximityPool.alpha[slot] = (65536 - EvtaNex.divFixed(distance, 6553600)) * 255 >> 16;
				}
			}
		}
	}
	static {
		ProximityPool.freeHead = 0;
		ProximityPool.active = new boolean[50];
		ProximityPool.spriteId = new int[50];
		ProximityPool.lifetime = new int[50];
		ProximityPool.alpha = new int[50];
		ProximityPool.nextIndex = new int[50];
		ProximityPool.bounds = new Rect2();
	}
}
