package app.currency.tracking;

import app.tasks.QueuedTask;

/**
 * State holder for a single channel.
 */
public final class ChannelState {

	/**
	 * No initial values; fields start at zero, null and false until set.
	 */
	public int position;

	public QueuedTask sound;

	public boolean active;

}
