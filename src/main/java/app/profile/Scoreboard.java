/*
 * Interface returning global and local scoreboard results as Task objects.
 */
package app.profile;

import app.task.Task;

public interface Scoreboard {
    Task getGlobal();
    Task getLocal();
}
