/*
 * Mutable record of numeric and text fields plus an active flag, without behaviour.
 */
package app.ellatec.soap;

public final class ProfileRecord
{
    public int gameId;
    public int priceTier;
    public String title;
    public String icon;
    public String url;
    public int placement;
    public int region;
    public int platform;
    public String description;
	public boolean active;
}
