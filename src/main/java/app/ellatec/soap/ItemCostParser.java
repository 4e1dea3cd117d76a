/*
 * Turns a list of XML elements into a FloorStatsRecord array, with one slot per element, reading
 * five integer tags from each element.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class ItemCostParser {

	/**
	 * A null parser gives an empty array. An element with no children gives a null slot.
	 * Non-numeric content makes Integer.parseInt throw NumberFormatException.
	 */
	public static FloorStatsRecord[] parseItemCosts(XmlParser parent) {
		FloorStatsRecord[] ret;
		if (parent == null) {
			ret = new FloorStatsRecord[0];
		} else {
			ret = new FloorStatsRecord[10];
			int count = 0;
			while (parent.next()) {
				// Grows by doubling when full, so the 11th element turns 10 slots into 20.
				if (count == ret.length) {
					FloorStatsRecord[] tmp = new FloorStatsRecord[ret.length * 2];
					for(int i = 0; i < ret.length; i++) {
						tmp[i] = ret[i];
					}
					ret = tmp;
				}
				XmlParser child = parent.getChild();
				FloorStatsRecord itemCost;
				if (child == null) {
					itemCost = null;
				} else {
					itemCost = new FloorStatsRecord();
					while (child.next()) {
						String name = child.getTagName();
						if (name.equals("StoveId")) {
							itemCost.stoveId = Integer.parseInt(child.getContent());
						} else if (name.equals("CostCrown")) {
							itemCost.costCrown = Integer.parseInt(child.getContent());
						} else if (name.equals("CostRuby")) {
							itemCost.costRuby = Integer.parseInt(child.getContent());
						} else if (name.equals("CostSapphire")) {
							itemCost.costSapphire = Integer.parseInt(child.getContent());
						} else if (name.equals("ChefHat")) {
							itemCost.chefHat = Integer.parseInt(child.getContent());
						}
					}
				}
				ret[count] = itemCost;
				count++;
			}
			// Trims to the exact count, so 11 elements leave an array of length 11 instead of 20.
			if (count < ret.length) {
				FloorStatsRecord[] tmp = new FloorStatsRecord[count];
				for(int i = 0; i < count; i++) {
					tmp[i] = ret[i];
				}
				ret = tmp;
			}
		}
		return ret;
	}
}
