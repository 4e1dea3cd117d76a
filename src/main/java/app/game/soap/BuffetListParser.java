/*
 * Turns a run of XML entries into a BuffetItem array. Each entry's child elements fill one new
 * BuffetItem. The items are kept in an array that doubles when full and is cut down to the entry
 * count at the end.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class BuffetListParser {
	public static BuffetItem[] parseBuffets(XmlParser xml) {
		// A null parser gives an empty array, never null.
		if (xml == null) return new BuffetItem[0];
		BuffetItem[] items = new BuffetItem[10];
		BuffetItem[] temp;
		int count = 0;

		while (xml.parseNext()) {
			// For example, the 11th entry grows the array from 10 slots to 20.
			if (count == items.length) {
				temp = new BuffetItem[items.length * 2];
				for (int i = 0; i < items.length; i++) {
					temp[i] = items[i];
				}
				items = temp;
			}
			count++;

			// Parse entry.
			BuffetItem item;
			XmlParser child = xml.getChild();
			if (child == null) {
				// An entry without children stays a null slot in the result.
				item = null;
			} else {
				item = new BuffetItem();
				String name;
				while (child.parseNext()) {
					name = child.getName();
					// Unlisted names are skipped, absent ones leave the field at zero, and
					// non-numeric content makes parseInt throw.
					if (name.equals("BuffetId")) {
						item.buffetId = Integer.parseInt(child.getContent());
					} else if (name.equals("CostCrown")) {
						item.costCrown = Integer.parseInt(child.getContent());
					} else if (name.equals("CostRuby")) {
						item.costRuby = Integer.parseInt(child.getContent());
					} else if (name.equals("CostSapphire")) {
						item.costSapphire = Integer.parseInt(child.getContent());
					} else if (name.equals("ChefHat")) {
						item.chefHat = Integer.parseInt(child.getContent());
					} else if (name.equals("Plates")) {
						item.plates = Integer.parseInt(child.getContent());
					}
				}
			}
			items[count - 1] = item;
		}

		// Check if list has too many entries.
		if (count < items.length) {
			// With 13 entries, the 20 slots are copied down to 13; with exactly 10 entries, the
			// first array is returned as it is.
			temp = new BuffetItem[count];
			for (int i = 0; i < count; i++) {
				temp[i] = items[i];
			}
			items = temp;
		}
		return items;
	}
}
