/*
 * Declares a source whose getShape returns an ObjectArrayResult.
 */
package app.loader;

import app.worker.ObjectArrayResult;

public interface ShapeSource {
    ObjectArrayResult getShape();
}
