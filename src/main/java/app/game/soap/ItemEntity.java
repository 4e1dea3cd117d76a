/*
 * Holds one item record parsed from XML. The item count is stored as an int, and every other field
 * keeps the raw text content. parseItemEntities fills a single object from the parser's child
 * elements.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class ItemEntity
{
	public int numberOfItems;
	public String floorNr;
	public String slotId;
	public String itemType;
	public String itemId;
	public String finishTime;
	public String buildingId;
	
	public static ItemEntity parseItemEntities(XmlParser xml)
	{
		ItemEntity item = null;
		// Null input returns null.
		if (xml == null)
			return item;
		
		item = new ItemEntity();
		// Only one entity is built, so a repeated tag overwrites the earlier value.
		while (xml.parseNext())
		{
			String name = xml.getName();
			if (name.equals("NOFItems"))
			{
				item.numberOfItems = Integer.parseInt(xml.getContent());
			}
			else if (name.equals("FloorNr"))
			{
				item.floorNr = xml.getContent();
			}
			else if (name.equals("SlotId"))
			{
				item.slotId = xml.getContent();
			}
			else if (name.equals("ItemType"))
			{
				item.itemType = xml.getContent();
			}
			else if (name.equals("ItemId"))
			{
				item.itemId = xml.getContent();
			}
			else if (name.equals("FinishTime"))
			{
				item.finishTime = xml.getContent();
			}
			else if (name.equals("BuildingId"))
			{
				item.buildingId = xml.getContent();
			}
		}
		
		return item;
	}	

}
