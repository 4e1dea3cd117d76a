/*
 * A growable array of object references. add and insert each raise lastIndex and size together,
 * then grow the backing array when it is full. insert also shifts later entries to make room, and
 * removeAt shifts them back. get, set and swap read and write the backing array by raw index,
 * without looking at size. Through add, insert, removeAt and clear, lastIndex stays equal to size
 * - 1.
 */
package app.collections;

public final class ObjectList {
  static int DEFAULT_CAPACITY = 8;
  static int GROW_STEP = 8;
  private Object[] items;
  private int lastIndex;
  private int size;

  public ObjectList() {
    this.items = new Object[DEFAULT_CAPACITY];
    this.lastIndex = -1;
    this.size = 0;
  }

  public ObjectList(int capacity) {
    this.items = new Object[capacity];
    this.lastIndex = -1;
    this.size = 0;
  }

  public Object get(int index) {
    return this.items[index];
  }

  public void set(int index, Object value) {
    this.items[index] = value;
  }

  /**
   * Entries from lastIndex down to index + 1 each move one slot right before value is stored at
   * index, so inserting at 1 into [a, b] gives [a, value, b].
   */
  public void insert(int index, Object value) {
    this.lastIndex++;
    this.size++;
    // Growth is linear, GROW_STEP slots at a time, not doubling. Starting from the default
    // capacity of 8, the ninth element makes the length 16.
    if (this.lastIndex >= this.items.length) {
      Object[] newItems = new Object[this.items.length + GROW_STEP];
      for (int i = 0; i < this.items.length; i++) {
        newItems[i] = this.items[i];
        this.items[i] = null;
      }
      this.items = null;
      this.items = newItems;
    }
    for (int j = this.lastIndex; j > index; j--) {
      this.items[j] = this.items[j - 1];
    }
    this.items[index] = value;
  }

  public void add(Object value) {
    this.lastIndex++;
    this.size++;
    if (this.lastIndex >= this.items.length) {
      Object[] newItems = new Object[this.items.length + GROW_STEP];
      for (int i = 0; i < this.items.length; i++) {
        newItems[i] = this.items[i];
        this.items[i] = null;
      }
      this.items = null;
      this.items = newItems;
    }
    this.items[this.lastIndex] = value;
  }

  public boolean isEmpty() {
    return this.size == 0;
  }

  public int getSize() {
    return this.size;
  }

  public void clear() {
    this.lastIndex = -1;
    this.size = 0;
    // The backing array keeps its grown length; only its slots are emptied.
    for (int i = 0; i < this.items.length; i++) {
      this.items[i] = null;
    }
  }

  public void swap(int i1, int i2) {
    Object o = this.items[i1];
    this.items[i1] = this.items[i2];
    this.items[i2] = o;
  }

  public void removeAt(int index) {
    this.items[index] = null;
    // Entries after index move one slot left over the removed one, so removing 0 from [a, b, c]
    // leaves b and c in slots 0 and 1.
    for (int i = index; i < this.size - 1; i++) {
      this.items[i] = this.items[i + 1];
    }
    this.lastIndex--;
    this.size--;
  }
}
