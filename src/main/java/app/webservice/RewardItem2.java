/*
 * Plain holder of seven public int fields, with no methods.
 */
package app.webservice;

public final class RewardItem2{

    public int type;

    public int itemId;

    public int level;

    public int value;

    public int amount;

    public int count;

    public int quantity;
}
