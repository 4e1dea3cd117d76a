/*
 * A QueuedTask that carries one int value as its payload.
 */
package app.tasks;

public final class QueuedIntTask extends QueuedTask
{
    public int value;
}
