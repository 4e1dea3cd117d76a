/*
 * One MutableDataStore list node: an id, its bytes, the next node.
 */
package app.render;

final class StoreNode 
{

	public int key;
    public byte[] data;
    public StoreNode next;
    
}
