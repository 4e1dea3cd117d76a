/*
 * Holds server-wide numbers read from a settings XML element. These are the build time costs, the
 * crown, ruby and sapphire rates per score, a balloon value and a cache hash. parseSettings walks
 * the child elements and fills the field that matches each name.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class GameSettings
{
	public long cacheHash;
	public int buildTimeCostAttraction;
	public int buildTimeCostExpansion;
	public int buildTimeCostAnimal;
	public int buildTimeCostItems;
	public int crownsPerScore;
	public int rubysPerScore;
	public int sapphiresPerScore;
	public int balloonVariable;

	public static GameSettings parseSettings(XmlParser xml)
	{
		GameSettings settings = null;
		// A null parser gives null, not an empty settings object.
		if (xml == null)
			return settings;

		settings = new GameSettings();
		while (xml.parseNext())
		{
			String tag = xml.getName();
			// Names are matched exactly: the animal tag is BuildTimeCostAnimal, while the
			// attraction, items and expansion tags use BuildTimeCosts. Unknown tags are skipped, a
			// repeated tag keeps its last value, and non-numeric content throws
			// NumberFormatException.
			if (tag.equals("BuildTimeCostAnimal"))
			{
				settings.buildTimeCostAnimal = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("BuildTimeCostsAttraction"))
			{
				settings.buildTimeCostAttraction = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("BuildTimeCostsItems"))
			{
				settings.buildTimeCostItems = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("BuildTimeCostsExpansion"))
			{
				settings.buildTimeCostExpansion = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("CrownsPerScore"))
			{
				settings.crownsPerScore = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("RubysPerScore"))
			{
				settings.rubysPerScore = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("SapphiresPerScore"))
			{
				settings.sapphiresPerScore = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("CacheHash"))
			{
				// Read as a long, so hash values beyond the int range are accepted.
				settings.cacheHash = Long.parseLong(xml.getContent());
			}
			else if (tag.equals("BalloonVariable"))
			{
				settings.balloonVariable = Integer.parseInt(xml.getContent());
			}
		}

		return settings;
	}
}
