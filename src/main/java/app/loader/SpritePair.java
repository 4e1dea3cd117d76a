/*
 * Declares a pair of Task values, read through getFirst and getSecond.
 */
package app.loader;

import app.worker.Task;

public interface SpritePair {
    Task getFirst();

    Task getSecond();
}
