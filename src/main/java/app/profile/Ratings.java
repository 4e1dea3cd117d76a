/*
 * Interface giving global and local ratings, each as a Task.
 */
package app.profile;

import app.task.Task;

public interface Ratings {
    Task getGlobalRating();
    Task getLocalRating();
}
