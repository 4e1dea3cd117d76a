/*
 * One node of MutableStore's in-memory list, holding a slot key, its bytes and the next node.
 */
package app.graphics;

final class StoreNode {
    public int key;
    public StoreNode next;
    public byte[] data;

    StoreNode() {
    }
}
