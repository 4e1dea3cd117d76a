/*
 * Task subtype carrying a long result in a public field.
 */
package app.worker;

public final class LongResult extends Task {
	public long value;

	public LongResult() {
	}
}
