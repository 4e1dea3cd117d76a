/*
 * Turns the children of an XML element into a RewardEntry array, one slot per child. It fills a
 * growable buffer, then trims it to the exact count.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Helper class to parse a list of RewardEntry from a XML stream.
 */
public final class BuffetListParser2
{

	/**
	 * A null parser yields an empty array, not null. A child with no parser yields a null slot, so
	 * callers must check each entry.
	 */
	public static RewardEntry [] parseBuffets (XmlParser xml)
	{
		if (xml == null)
			return new RewardEntry[0];
			
		RewardEntry [] result = new RewardEntry[10];
		int count = 0;
		
		while (xml.parseNext())
		{
			// The buffer doubles when full: an eleventh child grows it from 10 slots to 20, and
			// the trim below cuts it back to 11.
			if (count == result.length) {
				RewardEntry [] temp = new RewardEntry[result.length * 2];
				for (int i = 0; i < result.length; i++)
					temp[i] = result[i];
				result = temp;
			}

			// parse next element
			XmlParser el = xml.getChild();
			RewardEntry res = null;
			if (el == null)
				res = null;
			else
			{
				res = new RewardEntry();
				while (el.parseNext())
				{
					String name = el.getName();
					// Unknown element names are skipped and leave that field at its default;
					// non-numeric content makes the parse call throw.
					if (name.equals("BuffetId"))
						res.buffetId = Integer.parseInt(el.getContent());
					else if (name.equals("FloorNr"))
						res.floorNr = Integer.parseInt(el.getContent());

					else if (name.equals("Score"))
						res.score = Integer.parseInt(el.getContent());
					else if (name.equals("BuildingId"))
						res.buildingId = Short.parseShort(el.getContent());
				}
			}
			result[count++] = res;
		}
		
		// trim
		if (count < result.length) {
			RewardEntry [] temp = new RewardEntry[count];
			for (int i = 0; i < count; i++)
				temp[i] = result[i];
			result = temp;
		}
		
		return result;
	}
}
