/*
 * A named player profile whose products and highscores are built fresh from the static catalogs in
 * the constructor. ProfileStore later looks them up by title or label to apply saved values.
 * Lookups scan linearly and return the first match, or null when nothing matches.
 */
package app.model;

public final class Profile
{

    public Profile(String s)
    {
        name = s;
        // If Catalog.init has not run, the tables are empty, so the profile gets no products.
        items = new Product[Catalog.classNames == null ? 0 : Catalog.classNames.length];
        for(int i = 0; i < items.length; i++)
            items[i] = new Product(Catalog.classNames[i], Catalog.codes[i], Catalog.pointValues[i]);

        scores = new Highscore[Catalog.classNames == null ? 0 : HighscoreCatalog.names.length];
        for(int j = 0; j < scores.length; j++)
            scores[j] = new Highscore(HighscoreCatalog.names[j], HighscoreCatalog.flags[j]);

    }

    public final Product findItem(String s)
    {
        for(int i = 0; i < items.length; i++)
            if(items[i].title.equals(s))
                return items[i];

        return null;
    }

    public final Highscore findScore(String s)
    {
        for(int i = 0; i < scores.length; i++)
            if(scores[i].label.equals(s))
                return scores[i];

        return null;
    }

    public final String getName()
    {
        return name;
    }

    public final Product[] getItems()
    {
        return items;
    }

    public final Highscore[] getScores()
    {
        return scores;
    }

    protected String name;
    protected Product items[];
    protected Highscore scores[];
}
