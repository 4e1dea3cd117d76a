/*
 * A QueuedTask that carries one byte array as its payload.
 */
package app.tasks;

public final class QueuedByteArrayTask extends QueuedTask
{
    public byte[] value;
}
