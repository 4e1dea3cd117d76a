/*
 * A QueuedTask that carries one long value as its payload.
 */
package app.tasks;

public final class QueuedLongTask extends QueuedTask
{
    public long value;
}
