/*
 * A Task carrying a single public Object array field named value.
 */
package app.task;

public final class ObjectArrayTask extends Task {
   public Object[] value;
}
