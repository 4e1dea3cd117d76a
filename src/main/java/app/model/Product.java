/*
 * One catalog entry with title, code and points. Progress is package-visible, is saved by
 * ProfileStore, and counts as complete only at exactly 100.
 */
package app.model;

public final class Product {

    public Product(String title, int code, int points) {
        this.title = title;
        this.code = code;
        this.points = points;
    }

    public final boolean isComplete() {
        return (float) progress == 100F;
    }

    public String title;
    public int code;
    public int points;
    int progress;
}
