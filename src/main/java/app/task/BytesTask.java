/*
 * A Task carrying a single public byte array field named value.
 */
package app.task;

public final class BytesTask extends Task {
   public byte[] value;
}
