/*
 * Task subtype carrying an object array result in a public field.
 */
package app.worker;

public final class ObjectArrayResult extends Task {
	public Object[] value;

	public ObjectArrayResult() {
	}
}
