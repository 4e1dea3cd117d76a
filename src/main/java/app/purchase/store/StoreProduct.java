/*
 * Holds a product's id, display title, numeric price, formatted price label and currency code, all
 * set once in the constructor.
 */
package app.purchase.store;

public final class StoreProduct {
    public String id;

    public String priceLabel;

    public float price;

    public String currency;

    private String title;

    /**
     * Arguments run id, title, price, label, currency, which differs from the field order above.
     */
    public StoreProduct(String id, String title, float price, String priceLabel, String currency) {
        this.id              = id;
        this.title  = title;
        this.price = price;
        this.priceLabel = priceLabel;
        this.currency = currency;
    }
}
