/*
 * Interface exposing a key, an active flag and a record Task.
 */
package app.profile;

import app.task.Task;

public interface ProfileSource {
    String getKey();
    boolean isActive();
    Task getRecord();
}
