/*
 * An empty type with only a no-argument constructor and no state.
 */
package app.model;

public final class Slot {
    public Slot() {
    }
}
