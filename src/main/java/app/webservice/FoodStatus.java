/*
 * Plain holder of currency counts, score, likes, skip price, an id and plate numbers.
 */
package app.webservice;

public final class FoodStatus{

    public int crowns;

    public int rubies;

    public int sapphires;

    public int score;

    public int likes;

    public int skipPrice;

    public int id;

    public int[] plateNrs;
}
