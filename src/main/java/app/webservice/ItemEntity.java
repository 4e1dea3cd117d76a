/*
 * Builds one ItemEntity from a flat run of named child elements. NOFItems is parsed as an int, and
 * every other known field keeps its raw text.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ItemEntity {
	public int nofItems;
	public String itemType;
	public String finishTime;
	public String buildingId;
	public String itemId;
	public String slotId;
	public String floorNr;

	public static ItemEntity parseItemEntity(MarkupParser parser) {
		// A null parser returns null, not an empty entity.
		if (parser == null) {
			return null;
		}

		ItemEntity entity = new ItemEntity();

		while (parser.parseNext()) {
			String name = parser.getName();
			if (name.equals("NOFItems")) {
				// Non-numeric NOFItems text makes parseInt throw NumberFormatException out of this
				// method.
				entity.nofItems = Integer.parseInt(parser.getContent());
			} else if (name.equals("FloorNr")) {
				entity.floorNr = parser.getContent();
			} else if (name.equals("SlotId")) {
				entity.slotId = parser.getContent();
			} else if (name.equals("ItemType")) {
				entity.itemType = parser.getContent();
			} else if (name.equals("ItemId")) {
				entity.itemId = parser.getContent();
			} else if (name.equals("FinishTime")) {
				entity.finishTime = parser.getContent();
			} else if (name.equals("BuildingId")) {
				// Unknown names are ignored, a repeated name overwrites the earlier value, and
				// absent fields stay null or zero.
				entity.buildingId = parser.getContent();
			}
		}

		return entity;
	}
}
