/*
 * Builds one IdHolder for each element the parser steps over, taking its id from a BuildingId
 * child. The array grows from ten slots by doubling and is trimmed to the count. A null parser
 * gives an empty array.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class BuildingIdParser
{
	public static IdHolder[] parseBuildingIds(MarkupParser parser)
	{
		IdHolder[] ids;
		if (parser == null)
		{
			ids = new IdHolder[0];
		}
		else
		{
			ids = new IdHolder[10];
			int count = 0;
			while (parser.parseNext())
			{
				IdHolder[] oldIds;
				if (count == ids.length)
				{
					oldIds = ids;
					// Doubles when full, so the eleventh id grows the array from 10 to 20 slots.
					ids = new IdHolder[oldIds.length * 2];
					for (int i = 0; i < oldIds.length; i++)
					{
						ids[i] = oldIds[i];
					}
				}
				IdHolder id = null;
				MarkupParser element = parser.getChild();
				// An element with no child parser leaves a null entry in the result.
				if (element != null)
				{
					id = new IdHolder();
					while (element.parseNext())
					{
						String name = element.getName();
						if (name.equals("BuildingId"))
						{
							// Non-numeric content throws NumberFormatException out of the whole
							// method.
							id.id = Integer.parseInt(element.getContent());
						}
					}
				}
				ids[count++] = id;
			}
			if (count < ids.length)
			{
				IdHolder[] oldIds = ids;
				ids = new IdHolder[count];
				for (int i = 0; i < count; i++)
				{
					ids[i] = oldIds[i];
				}
			}
		}
		return ids;
	}

}
