/*
 * A QueuedTask that carries one boolean value as its payload.
 */
package app.tasks;

public final class QueuedBooleanTask extends QueuedTask
{
    public boolean value;
}
