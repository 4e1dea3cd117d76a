/*
 * A Task carrying a single public String field named value.
 */
package app.task;

public final class StringTask extends Task {
   public String value;
}
