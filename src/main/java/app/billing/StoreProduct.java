/*
 * Plain holder for one catalogue entry: id, display name, numeric price, its printed form and a
 * currency code, all set by the constructor.
 */
package app.billing;

public final class StoreProduct
{
    public String id;
    private String name;
    public float price;
    public String priceText;
    public String currency;

    public StoreProduct(String id, String name, float price, String priceText, String currency)
    {
        this.id = id;
        this.name = name;
        this.price = price;
        this.priceText = priceText;
        this.currency = currency;

    }
}
