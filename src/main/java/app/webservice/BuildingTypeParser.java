/*
 * Builds one LotInfo for each element the parser steps over, reading type, costs, build time and
 * unlock level as integers from named children. Other child names are ignored. The array starts at
 * ten slots, doubles when full and is trimmed to the count; a null parser gives an empty array.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class BuildingTypeParser
{
	public static LotInfo[] parseBuildingTypes(MarkupParser parser)
	{
		LotInfo[] types;
		if (parser == null)
		{
			types = new LotInfo[0];
		}
		else
		{
			types = new LotInfo[10];
			int count = 0;
			while (parser.parseNext())
			{
				LotInfo[] oldTypes;
				if (count == types.length)
				{
					oldTypes = types;
					// Growth doubles the capacity: 10 to 20 on the eleventh element.
					types = new LotInfo[oldTypes.length * 2];
					for (int i = 0; i < oldTypes.length; i++)
					{
						types[i] = oldTypes[i];
					}
				}
				LotInfo lot = null;
				MarkupParser element = parser.getChild();
				// Without a child parser the slot is filled with null rather than skipped.
				if (element != null)
				{
					lot = new LotInfo();
					while (element.parseNext())
					{
						String name = element.getName();
						if (name.equals("Type"))
						{
							// Integer.parseInt throws on non-numeric text, which aborts the whole
							// parse.
							lot.type = Integer.parseInt(element.getContent());
						}
						else if (name.equals("CrownCost"))
						{
							lot.crownCost = Integer.parseInt(element.getContent());
						}
						else if (name.equals("RubyCost"))
						{
							lot.rubyCost = Integer.parseInt(element.getContent());
						}
						else if (name.equals("SapphireCost"))
						{
							lot.sapphireCost = Integer.parseInt(element.getContent());
						}
						else if (name.equals("BuildTime"))
						{
							lot.buildTime = Integer.parseInt(element.getContent());
						}
						else if (name.equals("UnlockLevel"))
						{
							lot.unlockLevel = Integer.parseInt(element.getContent());
						}
					}
				}
				types[count++] = lot;
			}
			// Trimming means 4 elements return a 4-slot array, not 10.
			if (count < types.length)
			{
				LotInfo[] oldTypes = types;
				types = new LotInfo[count];
				for (int i = 0; i < count; i++)
				{
					types[i] = oldTypes[i];
				}
			}
		}
		return types;
	}
}
