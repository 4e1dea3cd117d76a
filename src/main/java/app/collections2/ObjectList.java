/*
 * Keeps a growable array of objects in insertion order. add appends at the end, and insert shifts
 * later items one slot right; both enlarge the backing array by a fixed step of eight slots when
 * it is full. removeAt shifts later items one slot left. size and lastIndex move together, so
 * lastIndex stays size minus one. get, set and swap index the backing array directly.
 */
package app.collections2;

public final class ObjectList {
    static int DEFAULT_CAPACITY;
    static int GROW_STEP;
    private Object[] items;
    private int lastIndex;
    private int size;
    
    public ObjectList() {
        // The default constructor starts with eight slots, set by the static initializer; the
        // other constructor takes the capacity as given.
        this.items = new Object[ObjectList.DEFAULT_CAPACITY];
        // lastIndex is -1 on an empty list, so the first add increments it to slot 0.
        this.lastIndex = -1;
        this.size = 0;
    }
    
    public ObjectList(final int capacity) {
        this.items = new Object[capacity];
        this.lastIndex = -1;
        this.size = 0;
    }
    
    public final int getSize() {
        return this.size;
    }
    
    public final Object get(final int index) {
        return this.items[index];
    }
    
    public final void clear() {
        this.lastIndex = -1;
        this.size = 0;
        // Nulls every slot of the backing array, not only the first size ones, so the capacity is
        // kept but no references are held.
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i] = null;
        }
    }
    
    public final void removeAt(final int index) {
        this.items[index] = null;
        for (int i = index; i < this.size - 1; ++i) {
            this.items[i] = this.items[i + 1];
        }
        --this.lastIndex;
        --this.size;
    }
    
    public final void swap(final int a, final int b) {
        final Object saved = this.items[a];
        this.items[a] = this.items[b];
        this.items[b] = saved;
    }
    
    public final void insert(final int index, final Object value) {
        ++this.lastIndex;
        ++this.size;
        // Growth is tested after the counters move. With 8 slots full, lastIndex becomes 8, a
        // 16-slot array is made and the old contents are copied into it.
        if (this.lastIndex >= this.items.length) {
            final Object[] expanded = new Object[this.items.length + ObjectList.GROW_STEP];
            for (int i = 0; i < this.items.length; ++i) {
                expanded[i] = this.items[i];
                this.items[i] = null;
            }
            this.items = null;
            this.items = expanded;
        }
        // Moves each item from the new end down to index one slot right. An index equal to the old
        // size simply appends.
        for (int i = this.lastIndex; i > index; --i) {
            this.items[i] = this.items[i - 1];
        }
        this.items[index] = value;
    }
    
    public final void add(final Object value) {
        ++this.lastIndex;
        ++this.size;
        if (this.lastIndex >= this.items.length) {
            final Object[] expanded = new Object[this.items.length + ObjectList.GROW_STEP];
            for (int i = 0; i < this.items.length; ++i) {
                expanded[i] = this.items[i];
                this.items[i] = null;
            }
            this.items = null;
            this.items = expanded;
        }
        this.items[this.lastIndex] = value;
    }
    
    public final boolean isEmpty() {
        return this.size == 0;
    }
    
    public final void set(final int index, final Object value) {
        this.items[index] = value;
    }
    
    static {
        ObjectList.DEFAULT_CAPACITY = 8;
        ObjectList.GROW_STEP = 8;
    }
}
