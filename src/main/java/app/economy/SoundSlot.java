/*
 * Holds one sound slot's active flag, channel index and task handle.
 */
package app.economy;

import app.worker.Task;

public final class SoundSlot {
	public boolean active;
	public int channelIndex;
	public Task handle;

	public SoundSlot() {
	}
}
