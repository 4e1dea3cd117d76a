/*
 * A QueuedTask that carries one String value as its payload.
 */
package app.tasks;

public final class QueuedStringTask extends QueuedTask
{
    public String value;
}
