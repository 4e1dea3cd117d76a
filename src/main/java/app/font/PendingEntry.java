/*
 * Singly linked node of MutableStore's in-memory fallback list.
 */
package app.font;

final class PendingEntry {
	public PendingEntry next;
	public int key;
	public byte[] data;
}
