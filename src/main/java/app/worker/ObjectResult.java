/*
 * Task subtype carrying an Object result in a public field.
 */
package app.worker;

public final class ObjectResult extends Task {
	public Object value;

	public ObjectResult() {
	}
}
