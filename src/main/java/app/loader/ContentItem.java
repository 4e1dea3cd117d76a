/*
 * Declares an item exposing a text label, an image Task and an enabled flag.
 */
package app.loader;

import app.worker.Task;

public interface ContentItem {
    String getLabel();

    Task getImage();

    boolean isEnabled();
}
