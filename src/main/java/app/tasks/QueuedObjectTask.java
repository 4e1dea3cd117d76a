/*
 * A QueuedTask that carries one Object value as its payload.
 */
package app.tasks;

public final class QueuedObjectTask extends QueuedTask
{
    public Object value;
}
