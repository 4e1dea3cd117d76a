/*
 * Holds game settings and parses them from an XML element. parse reads each child tag into the
 * matching field, ignores unknown tags and leaves missing ones at zero.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class GameSettings2
{
	public int buildTimeCostsItems;
	public int crownsPerScore;
	public int rubiesPerScore;
	public int sapphiresPerScore;
	public long cacheHash;

	public int concertCooldownTime; 
	public int concertRetries;

	/**
	 * Returns null for a null parser. If a tag appears twice, the later value overwrites the
	 * earlier one.
	 */
	public static GameSettings2 parse(XmlParser xml)
	{
		if (xml == null)
		{
			return null;
		}

		GameSettings2 settings = new GameSettings2();

		while (xml.next())
		{
			String tag = xml.getTagName();

			if (tag.equals("BuildTimeCostsItems"))
			{
				settings.buildTimeCostsItems = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("CrownsPerScore"))
			{
				settings.crownsPerScore = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("RubysPerScore"))
			{
				// The tag here is spelled RubysPerScore, and it must match the incoming element
				// name exactly.
				settings.rubiesPerScore = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("SapphiresPerScore"))
			{
				settings.sapphiresPerScore = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("CacheHash"))
			{
				// CacheHash is parsed with Long.parseLong, so values outside the int range are
				// kept.
				settings.cacheHash = Long.parseLong(xml.getContent());
			}
			else if (tag.equals("ConcertCooldownTime"))
			{
				settings.concertCooldownTime = Integer.parseInt(xml.getContent());
			}
			else if (tag.equals("ConcertRetries"))
			{
				settings.concertRetries = Integer.parseInt(xml.getContent());
			}
		}

		return settings;
	}
}
