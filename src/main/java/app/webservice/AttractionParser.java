/*
 * Builds one ResourceCounts for each element the parser steps over, and fills its fields from the
 * integer content of that element's named children. The array starts with ten slots, doubles when
 * it is full and is cut to the real count before it is returned. A null parser gives an empty
 * array.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class AttractionParser
{
	public static ResourceCounts[] parseAttractions(MarkupParser parser)
	{
		ResourceCounts[] attractions;
		if (parser == null)
		{
			attractions = new ResourceCounts[0];
		}
		else
		{
			attractions = new ResourceCounts[10];
			int count = 0;
			while (parser.parseNext())
			{
				ResourceCounts[] oldAttractions;
				// When the array is full it doubles before the next store: the eleventh element
				// grows 10 slots to 20, and the twenty-first grows 20 to 40.
				if (count == attractions.length)
				{
					oldAttractions = attractions;
					attractions = new ResourceCounts[oldAttractions.length * 2];
					for (int i = 0; i < oldAttractions.length; i++)
					{
						attractions[i] = oldAttractions[i];
					}
				}
				ResourceCounts attraction = null;
				MarkupParser element = parser.getChild();
				// An element with no child parser still takes a slot, stored as null, so callers
				// can get null entries.
				if (element != null)
				{
					attraction = new ResourceCounts();
					while (element.parseNext())
					{
						String name = element.getName();
						if (name.equals("AttractionType"))
						{
							// Integer.parseInt throws NumberFormatException on text that is not a
							// number, and that ends the whole parse; child names not matched here
							// are skipped.
							attraction.attractionType = Integer.parseInt(element.getContent());
						}
						else if (name.equals("PosX"))
						{
							attraction.posX = Integer.parseInt(element.getContent());
						}
						else if (name.equals("PosY"))
						{
							attraction.posY = Integer.parseInt(element.getContent());
						}
						else if (name.equals("SlotId"))
						{
							attraction.slotId = Integer.parseInt(element.getContent());
						}
						else if (name.equals("ItemType"))
						{
							attraction.itemType = Integer.parseInt(element.getContent());
						}
						else if (name.equals("DefaultTypeId"))
						{
							attraction.defaultTypeId = Integer.parseInt(element.getContent());
						}
						else if (name.equals("DefaultFeatureId"))
						{
							attraction.defaultFeatureId = Integer.parseInt(element.getContent());
						}
					}
				}
				attractions[count++] = attraction;
			}
			// Trims to the filled part, so 3 elements in a 10-slot array give a 3-slot result.
			if (count < attractions.length)
			{
				ResourceCounts[] oldAttractions = attractions;
				attractions = new ResourceCounts[count];
				for (int i = 0; i < count; i++)
				{
					attractions[i] = oldAttractions[i];
				}
			}
		}
		return attractions;
	}

}
