/*
 * Interface supplying trophy data through a single ObjectArrayTask getter.
 */
package app.profile;

import app.task.ObjectArrayTask;

public interface TrophySource {
    ObjectArrayTask getTrophy();
}
