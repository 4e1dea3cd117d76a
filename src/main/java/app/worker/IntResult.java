/*
 * Task subtype carrying an int result in a public field.
 */
package app.worker;

public final class IntResult extends Task {
	public int value;

	public IntResult() {
	}
}
