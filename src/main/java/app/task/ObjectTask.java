/*
 * A Task carrying a single public Object field named value.
 */
package app.task;

public final class ObjectTask extends Task {
   public Object value;
}
