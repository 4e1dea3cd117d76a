/*
 * A QueuedTask that carries one Object array as its payload.
 */
package app.tasks;

public final class QueuedObjectArrayTask extends QueuedTask
{
    public Object[] value;
}
