/*
 * A Task carrying a single public long field named value.
 */
package app.task;

public final class LongTask extends Task {
   public long value;
}
