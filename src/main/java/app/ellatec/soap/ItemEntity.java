/*
 * Reads one item entity from XML child tags. numberOfItems is the only field parsed as a number.
 * The other fields keep the raw text of their tags as strings, and they stay null when a tag is
 * absent.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class ItemEntity
{
	/**
	 * Read from the NOFItems tag with Integer.parseInt, which throws on non-numeric text.
	 */
	public int numberOfItems;
	public String floorNr;
	public String slotId;
	public String itemType;
	public String itemId;
	public String finishTime;
	public String buildingId;
	
	/**
	 * Returns a single ItemEntity. Every child tag at this level writes into the same object, so a
	 * repeated tag keeps its last value. A null parser gives null.
	 */
	public static ItemEntity parseItemEntities(XmlParser parser)
	{
		ItemEntity ref;
		
		if (parser == null)
		{
			ref = null;
		}
		else
		{
			ItemEntity e = new ItemEntity();
			while (parser.next())
			{
				String tag = parser.getTagName();
				if (tag.equals("NOFItems"))
					e.numberOfItems = Integer.parseInt(parser.getContent());
				else if (tag.equals("FloorNr"))
					e.floorNr = parser.getContent();
				else if (tag.equals("SlotId"))
					e.slotId = parser.getContent();
				else if (tag.equals("ItemType"))
					e.itemType = parser.getContent();
				else if (tag.equals("ItemId"))
					e.itemId = parser.getContent();
				else if (tag.equals("FinishTime"))
					e.finishTime = parser.getContent();
				else if (tag.equals("BuildingId"))
					e.buildingId = parser.getContent();
			}
			
			ref = e;
		}
		
		return ref;
	}
}
