/*
 * Keeps up to 50 timed entries, each replayed through QueueBridge.play on every updateAll call.
 * Free slots form a linked list through nextIndex, headed by freeHead. spawn takes the head slot
 * with a lifetime of 500 and does nothing when freeHead is -1. updateAll subtracts
 * FrameTimer.tickMs on each call and pushes finished slots back onto the front of the list.
 */
package app.game.play;

import app.currency.tracking.QueueBridge;

public final class SparkPool {
	private static boolean[] active;
	private static int[] lifetime;
	private static int freeHead;
	private static int[] spriteId;
	private static int[] nextIndex;
	public static void reset() {
		// chain all slots into the free list
		for (int i = 0; i < 50; i += 1) {
			if (i == 49) {
				SparkPool.nextIndex[i] = -1;
			}
			else {
				SparkPool.nextIndex[i] = i + 1;
			}
			SparkPool.active[i] = false;
		}
		// reset must run before the first spawn, since it builds the chain the free list depends
		// on.
		SparkPool.freeHead = 0;
	}
	public static void spawn(final int x, final int y) {
		final int slot = SparkPool.freeHead;
		if (slot >= 0) {
			SparkPool.freeHead = SparkPool.nextIndex[slot];
			SparkPool.active[slot] = true;
			SparkPool.spriteId[slot] = 1273;
			SparkPool.lifetime[slot] = 500;
		}
	}
	public static void updateAll() {
		int i = 0;
		while (i < 50) {
			if (SparkPool.active[i]) {
				final int result = QueueBridge.play(SparkPool.spriteId[i]);
				if (SparkPool.lifetime[i] > 0) {
					SparkPool.lifetime[i] = SparkPool.lifetime[i] - FrameTimer.tickMs;
				}
				// A slot is freed when play returns anything but -1, or once its
				// lifetime reaches 0 or below.
				if (result != -1 || SparkPool.lifetime[i] <= 0) {
					SparkPool.nextIndex[i] = SparkPool.freeHead;
					SparkPool.freeHead = i;
					SparkPool.active[i] = false;
				}
			}
			i = i + 1;
		}
	}
	static {
		SparkPool.freeHead = 0;
		SparkPool.active = new boolean[50];
		SparkPool.spriteId = new int[50];
		SparkPool.lifetime = new int[50];
		SparkPool.nextIndex = new int[50];
	}
}
