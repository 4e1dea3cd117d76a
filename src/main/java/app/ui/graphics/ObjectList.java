/*
 * A growable array of object references with identity search. top always equals count - 1, and
 * when an add or insert runs past the end the backing array grows by growStep slots. Removed and
 * cleared slots are nulled so the array drops those references.
 */
package app.ui.graphics;

final public class ObjectList
{
	static int initialCapacity = 8;
	static int growStep = 8;

	private Object[] items;
	/**
	 * Index of the last element, kept equal to count - 1 by every mutator.
	 */
	private int top;
	private int count;

	public ObjectList()
	{
		this.top = -1;
		this.count = 0;

		this.items = new Object[initialCapacity];
	}

	private void grow()
	{
		// Copies every slot and nulls the old array; 8 slots grow to 16.
		final Object[] newItems = new Object[this.items.length + growStep];

		for (int i = 0; i < this.items.length; ++i)
		{
			newItems[i] = this.items[i];
			this.items[i] = null;
		}

		this.items = newItems;
	}

	public final int size()
	{
		return this.count;
	}

	public final int indexOf(Object ref)
	{
		for (int i = 0; i < this.count; ++i)
		{
			// Compares with ==, so an equal but distinct object is not found.
			if (ref == this.items[i])
			{
				return i;
			}
		}
		return -1;
	}

	public final Object get(int index)
	{
		// No check against count: indexes from count up to capacity return null, and indexes
		// beyond capacity throw.
		return this.items[index];
	}

	public final void clear()
	{
		for (int i = 0; i < this.count; ++i)
		{
			this.items[i] = null;
		}
		this.top = -1;
		this.count = 0;
	}

	public final void removeAt(int index)
	{
		this.items[index] = null;

		// Shifts later elements left by one, then nulls the old last slot: removing index 1 from
		// [a, b, c] leaves [a, c].
		for (int i = index; i < this.count - 1; ++i)
		{
			this.items[i] = this.items[i + 1];
		}

		this.items[this.top] = null;
		--this.top;
		--this.count;
	}

	public final void swap(int index1, int index2)
	{
		Object ref = this.items[index1];
		this.items[index1] = this.items[index2];
		this.items[index2] = ref;
	}

	// Always inserts at the front; index is not used
	public final void insertAt(int index, Object ref)
	{
		++this.top;
		++this.count;
		if (this.top >= this.items.length)
		{
			this.grow();
		}
		// Shifts every element right by one, so the cost grows with the list size.
		for (int i = this.top; i > 0; --i)
		{
			this.items[i] = this.items[i - 1];
		}
		this.items[0] = ref;
	}

	public final void add(Object ref)
	{
		++this.top;
		++this.count;
		if (this.top >= this.items.length)
		{
			this.grow();
		}
		this.items[this.top] = ref;
	}
}; // class ObjectList
