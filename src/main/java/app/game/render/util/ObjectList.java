/*
 * Keeps object references in a growable array, appending with add, inserting only at the front
 * with insert, and closing gaps on removeAt so live items always fill slots 0 to count-1.
 * lastIndex and count change together in every mutator, so lastIndex stays count-1. Capacity grows
 * by growStep slots whenever an append or insert would pass the end.
 */
package app.game.render.util;

public final class ObjectList {
   static int initialCapacity = 8;
   static int growStep = 8;
   private Object[] items;
   private int lastIndex;
   private int count;

   public ObjectList() {
      this.items = new Object[initialCapacity];
      this.lastIndex = -1;
      this.count = 0;
   }

   /**
    * Copies into an array growStep slots longer and nulls the old slots; for example, capacity 8
    * becomes 16 on the ninth add.
    */
   private void grow() {
      Object[] os = new Object[this.items.length + growStep];

      for (int i = 0; i < this.items.length; i++) {
         os[i] = this.items[i];
         this.items[i] = null;
      }

      this.items = os;
   }

   public final int size() {
      return this.count;
   }

   /**
    * Compares by reference (==), not equals, and scans only the first count slots; returns -1 when
    * the object is absent, including on an empty list.
    */
   public final int indexOf(Object o) {
      int i = 0;

      while (true) {
         if (i >= this.count) {
            i = -1;
            break;
         }

         if (o == this.items[i]) {
            break;
         }

         i++;
      }

      return i;
   }

   public final Object get(int i) {
      return this.items[i];
   }

   public final void clear() {
      for (int i = 0; i < this.count; i++) {
         this.items[i] = null;
      }

      this.lastIndex = -1;
      this.count = 0;
   }

   /**
    * Shifts later items left one slot, then nulls the old last slot; for example, [a,b,c] after
    * removeAt(0) is [b,c] with count 2. index must be below count.
    */
   public final void removeAt(int index) {
      this.items[index] = null;

      for (int i = index; i < this.count - 1; i++) {
         this.items[i] = this.items[i + 1];
      }

      this.items[this.lastIndex] = null;
      this.lastIndex--;
      this.count--;
   }

   public final void swap(int i, int j) {
      Object o = this.items[i];
      this.items[i] = this.items[j];
      this.items[j] = o;
   }

   // Always inserts at the front; the index argument is not used
   public final void insert(int index, Object o) {
      this.lastIndex++;
      this.count++;
      if (this.lastIndex >= this.items.length) {
         this.grow();
      }

      // Walks down from the new last slot so no item is overwritten before it moves; [a,b] becomes
      // [x,a,b].
      for (int i = this.lastIndex; i > 0; i--) {
         this.items[i] = this.items[i - 1];
      }

      this.items[0] = o;
   }

   public final void add(Object o) {
      this.lastIndex++;
      this.count++;
      if (this.lastIndex >= this.items.length) {
         this.grow();
      }

      this.items[this.lastIndex] = o;
   }
}
