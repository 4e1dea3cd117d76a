/*
 * Reads a list of stove cost entries into a FloorStats array, one element per child of the given
 * node. From each entry it copies StoveId, CostCrown, CostRuby, CostSapphire and ChefHat, and it
 * ignores other tags.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Utility that turns a stove-cost XML node tree into an array of stove
 * definitions.
 */
public final class StoveCostsParser {

	public static FloorStats[] parseStoveCosts(XmlParser root) {
		FloorStats[] stoves;

		// A null node gives an empty array, never null.
		if (root == null) {
			stoves = new FloorStats[0];
		} else {
			// Capacity starts at ten and doubles when full, then the array is trimmed. For
			// example, 12 entries grow it to 20, and it ends as an array of 12.
			stoves = new FloorStats[10];
			int idx = 0;

			while (root.parseNext()) {
				if (idx == stoves.length) {
					FloorStats[] bigger = new FloorStats[stoves.length * 2];
					for (int i = 0; i < stoves.length; i++)
						bigger[i] = stoves[i];
					stoves = bigger;
				}

				// parse entry
				FloorStats stove = null;
				XmlParser entry = root.getChild();
				// A childless entry leaves a null element in place, so positions stay aligned with
				// the entry order in the XML; non-numeric content throws NumberFormatException.
				if (entry != null) {
					stove = new FloorStats();

					while (entry.parseNext()) {
						String tag = entry.getName();
						if (tag.equals("StoveId")) {
							stove.stoveId = Integer.parseInt(entry.getContent());
							continue;
						}
						if (tag.equals("CostCrown")) {
							stove.costCrown = Integer.parseInt(entry.getContent());
							continue;
						}
						if (tag.equals("CostRuby")) {
							stove.costRuby = Integer.parseInt(entry.getContent());
							continue;
						}
						if (tag.equals("CostSapphire")) {
							stove.costSapphire = Integer.parseInt(entry.getContent());
							continue;
						}
						if (tag.equals("ChefHat")) {
							stove.chefHat = Integer.parseInt(entry.getContent());
							continue;
						}
					}
				}

				// insert and advance
				stoves[idx++] = stove;
			}

			if (idx < stoves.length) {
				FloorStats[] exact = new FloorStats[idx];
				for (int i = 0; i < idx; i++)
					exact[i] = stoves[i];
				stoves = exact;
			}
		}

		return stoves;
	}
}
