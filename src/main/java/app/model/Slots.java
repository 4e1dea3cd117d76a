/*
 * Holds a count and a ten-element Slot array that the constructor allocates with every element
 * null.
 */
package app.model;

public final class Slots {
    int count;
    Slot[] slots;

    public Slots() {
        slots = new Slot[10];
    }
}
