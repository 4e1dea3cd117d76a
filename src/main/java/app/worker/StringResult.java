/*
 * Task subtype carrying a String result in a public field.
 */
package app.worker;

public final class StringResult extends Task {
	public String value;

	public StringResult() {
	}
}
