/*
 * Holds a current index and a fixed array of ten Slot references, initially null.
 */
package app.loader;

public final class SaveSlots {
    int index;
    Slot[] slots = new Slot[10];
}
