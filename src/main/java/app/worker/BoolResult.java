/*
 * Task subtype carrying a boolean result in a public field.
 */
package app.worker;

public final class BoolResult extends Task {
	public boolean value;

	public BoolResult() {
	}
}
