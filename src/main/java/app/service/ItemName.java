/*
 * Holds one item id string in a private field.
 */
package app.service;

public final class ItemName {
    private String name;

    public ItemName(String itemId) {
        this.name = itemId;
    }
}
