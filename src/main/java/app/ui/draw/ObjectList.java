package app.ui.draw;

/**
 * A growable array of objects, compared by identity.
 */
public final class ObjectList {

	static int initialCapacity = 8;

	static int growStep = 8;

	private Object[] items = new Object[initialCapacity];

	/**
	 * Always size - 1; -1 when empty.
	 */
	private int tailIndex = -1;

	private int size = 0;

	/**
	 * Adds growStep (8) slots and nulls the old array's entries.
	 */
	private void grow() {
		Object[] temp = new Object[items.length + growStep];
		for (int i = 0; i < items.length; i++) {
			temp[i] = items[i];
			items[i] = null;
		}
		items = temp;
	}

	/**
	 * The number of elements in the list.
	 * @return The number of elements in the list.
	 */
	public final int size() {
		return size;
	}

	/**
	 * The index of the specified object.
	 * @param obj The object.
	 * @return The index of the specified object.
	 */
	public final int indexOf(Object obj) {
		for (int i = 0; i < size; i++) {
			if (obj == items[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Indexed based access to the object.
	 * @param index The index.
	 * @return The object.
	 */
	public final Object get(int index) {
		// No size check. Indices from size up to capacity return null.
		return items[index];
	}

	/**
	 * Clears all items from the list.
	 */
	public final void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}
		tailIndex = -1;
		size = 0;
	}

	/**
	 * Removes an object at the specified index.
	 * @param index The index.
	 */
	public final void removeAt(int index) {
		items[index] = null;
		// Shifts later items left by one; index must be below size.
		for (int i = index; i < size - 1; i++) {
			items[i] = items[i + 1];
		}
		items[tailIndex] = null;
		tailIndex--;
		size--;
	}

	/**
	 * Swap places of objects at indexed positions.
	 * @param a Index A.
	 * @param b Index B.
	 */
	public final void swap(int a, int b) {
		Object temp = items[a];
		items[a] = items[b];
		items[b] = temp;
	}

	/**
	 * Adds the specified object to the first index position.
	 * @param index Not used; the object always goes first.
	 * @param obj The object to add.
	 */
	public final void addFirst(int index, Object obj) {
		tailIndex++;
		size++;
		// Grows before writing, because tailIndex may now equal the capacity.
		if (tailIndex >= items.length) {
			grow();
		}
		// Shifts every element right by one, so each addFirst costs O(size).
		for (int i = tailIndex; i > 0; i--) {
			items[i] = items[i - 1];
		}
		items[0] = obj;
	}

	/**
	 * Adds the specified object last.
	 * @param obj The object to add.
	 */
	public final void addLast(Object obj) {
		tailIndex++;
		size++;
		if (tailIndex >= items.length) {
			grow();
		}
		items[tailIndex] = obj;
	}
}
