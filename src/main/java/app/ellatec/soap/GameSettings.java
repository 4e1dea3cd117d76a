/*
 * Holds scalar game settings read from a single XML element. parseSettings walks its child tags
 * and parses each known one into the matching field. Unknown tags are ignored, and missing ones
 * leave their field at 0.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class GameSettings
{
	public int buildTimeCostAnimal;
	public int buildTimeCostAttraction;
	public int buildTimeCostItems;
	public int buildTimeCostExpansion;
	
	public int crownsPerScore;
	public int rubysPerScore;
	public int sapphiresPerScore;
	
	/**
	 * The only long field, read with Long.parseLong so values beyond the int range are accepted.
	 */
	public long cacheHash;
	public int balloonVariable;
	
	public static GameSettings parseSettings(XmlParser parser)
	{
		GameSettings ref;
		
		// A null parser gives a null settings object rather than one filled with defaults.
		if (parser == null)
		{
			ref = null;
		}
		else
		{
			GameSettings e = new GameSettings();
			while (parser.next())
			{
				String tag = parser.getTagName();
				// Tag spellings differ from the field names. BuildTimeCostAnimal is singular,
				// while the attraction, items and expansion tags use BuildTimeCosts. Renaming a
				// tag breaks the mapping without any error. Non-numeric content throws
				// NumberFormatException.
				if (tag.equals("BuildTimeCostAnimal"))
					e.buildTimeCostAnimal = Integer.parseInt(parser.getContent());
				else if (tag.equals("BuildTimeCostsAttraction"))
					e.buildTimeCostAttraction = Integer.parseInt(parser.getContent());
				else if (tag.equals("BuildTimeCostsItems"))
					e.buildTimeCostItems = Integer.parseInt(parser.getContent());
				else if (tag.equals("BuildTimeCostsExpansion"))
					e.buildTimeCostExpansion = Integer.parseInt(parser.getContent());
				else if (tag.equals("CrownsPerScore"))
					e.crownsPerScore = Integer.parseInt(parser.getContent());
				else if (tag.equals("RubysPerScore"))
					e.rubysPerScore = Integer.parseInt(parser.getContent());
				else if (tag.equals("SapphiresPerScore"))
					e.sapphiresPerScore = Integer.parseInt(parser.getContent());
				else if (tag.equals("CacheHash"))
					e.cacheHash = Long.parseLong(parser.getContent());
				else if (tag.equals("BalloonVariable"))
					e.balloonVariable = Integer.parseInt(parser.getContent());
			}
			
			ref = e;
		}
		
		return ref;
	}
}
