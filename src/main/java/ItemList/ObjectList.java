/*
 * Keeps a growable array of object references in order, with the used slots running from index
 * zero. add and insert first bump lastIndex and size. When lastIndex reaches the array length,
 * they grow the backing array by growthStep slots and copy the old items across. removeAt shifts
 * later items down one slot, and insert shifts them up. get, set and swap index the backing array
 * directly and never check against size.
 */
package ItemList;

public final class ObjectList
{
   /**
    * Static and shared by every instance, so a change affects only lists built afterwards.
    */
   static int defaultCapacity = 8;
   static int growthStep = 8;
   private Object[] items;
   // Index of the last used slot, -1 when the list is empty
   private int lastIndex;
   /**
    * Always equals lastIndex + 1, because every mutator changes both together.
    */
   private int size;

   public ObjectList()
   {
      this.items = new Object[defaultCapacity];
      this.lastIndex = -1;
      this.size = 0;
   }

   /**
    * A capacity of zero still works: the first add sees lastIndex 0 >= length 0 and grows the
    * array to growthStep slots.
    */
   public ObjectList(int capacity)
   {
      this.items = new Object[capacity];
      this.lastIndex = -1;
      this.size = 0;
   }

   public final int getSize()
   {
      return this.size;
   }

   public final Object get(int index)
   {
      return this.items[index];
   }

   public final void clear()
   {
      this.lastIndex = -1;
      this.size = 0;

      for (int i = 0; i < this.items.length; i++) {
         this.items[i] = null;
      }
   }

   public final void removeAt(int index)
   {
      this.items[index] = null;
      int i = index;

      // Shift the following items one slot down
      for (; i < (this.size - 1); i++) {
         this.items[i] = this.items[i + 1];
      }

      this.lastIndex--;
      this.size--;
   }

   public final void swap(int a, int b)
   {
      Object temp = this.items[a];
      this.items[a] = this.items[b];
      this.items[b] = temp;
   }

   /**
    * index may range from 0 to the old size. For example, with size 3, insert(1, x) moves item 2
    * to slot 3 and item 1 to slot 2, then writes x at 1.
    */
   public final void insert(int index, Object item)
   {
      this.lastIndex++;
      this.size++;

      // Grow the backing array when full
      if (this.lastIndex >= this.items.length) {
         Object[] grown = new Object[this.items.length + growthStep];

         for (int j = 0; j < this.items.length; j++) {
            grown[j] = this.items[j];
            this.items[j] = null;
         }

         this.items = null;
         this.items = grown;
      }

      // Shift the following items one slot up to make room
      for (int k = this.lastIndex; k > index; k--) {
         this.items[k] = this.items[k - 1];
      }

      this.items[index] = item;
   }

   public final void add(Object item)
   {
      this.lastIndex++;
      this.size++;

      // Grow the backing array when full
      if (this.lastIndex >= this.items.length) {
         Object[] grown = new Object[this.items.length + growthStep];

         for (int i = 0; i < this.items.length; i++) {
            grown[i] = this.items[i];
            this.items[i] = null;
         }

         this.items = null;
         this.items = grown;
      }

      this.items[this.lastIndex] = item;
   }

   public final boolean isEmpty()
   {
      return this.size == 0;
   }

   public final void set(int index, Object item)
   {
      this.items[index] = item;
   }
}
