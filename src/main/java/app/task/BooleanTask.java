/*
 * A Task carrying a single public boolean field named value.
 */
package app.task;

public final class BooleanTask extends Task {
   public boolean value;
}
