/*
 * Holder for one catalogue entry; the constructor sets every field, and the name cannot be read
 * from outside the class.
 */
package app.billing2;

public final class StoreItem
{
  public String price;
  public String id;
  private String name;
  public float value;
  public String code;

  public StoreItem(String itemId, String itemName, float value2, String code2, String price)
  {
    id = itemId;
    name = itemName;
    value = value2;
    code = code2;
    this.price = price;
  }
}
