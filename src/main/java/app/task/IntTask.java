/*
 * A Task carrying a single public int field named value.
 */
package app.task;

public final class IntTask extends Task {
   public int value;
}
