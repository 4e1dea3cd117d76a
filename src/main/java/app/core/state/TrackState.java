package app.core.state;

import app.task.Task;

/** Plain holder of a count, a task and an enabled flag. */
public final class TrackState {
    /**
     * Plain public fields that start at false, null and 0.
     */
    public boolean enabled;
    public Task source;
    public int count;
}
