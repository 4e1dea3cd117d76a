/*
 * Task subtype carrying a byte array result in a public field.
 */
package app.worker;

public final class ByteArrayResult extends Task {
	public byte[] value;

	public ByteArrayResult() {
	}
}
