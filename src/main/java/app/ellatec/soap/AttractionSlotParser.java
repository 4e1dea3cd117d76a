/*
 * Reads each child element of the given parser as one LevelStats, filling its fields from seven
 * integer tags; results go into an array that starts at ten slots, doubles when full and is
 * trimmed to the exact count at the end.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class AttractionSlotParser {
	public static LevelStats[] parse(XmlParser queue) {
		if (queue == null) {
			return new LevelStats[0];
		}
		LevelStats[] results = new LevelStats[10];
		int count = 0;
		while (queue.next()) {
			// With 25 elements the array grows from 10 to 20 to 40, and the final copy then trims
			// it to 25.
			if (count == results.length) {
				LevelStats[] tmp = new LevelStats[results.length * 2];
				for (int i = 0; i < results.length; ++i) {
					tmp[i] = results[i];
				}
				results = tmp;
			}
			XmlParser values = queue.getChild();
			LevelStats entry;
			if (values == null) {
				// An element with no children still takes a slot, as null, so callers must check
				// each entry.
				entry = null;
			}
			else {
				entry = new LevelStats();
				while (values.next()) {
					String key = values.getTagName();
					if (key.equals("AttractionType")) {
						// Non-numeric text makes parseInt throw and aborts the whole parse;
						// unknown tags are ignored and a repeated tag keeps its last value.
						entry.attractionType = Integer.parseInt(values.getContent());
					}
					else if (key.equals("PosX")) {
						entry.posX = Integer.parseInt(values.getContent());
					}
					else if (key.equals("PosY")) {
						entry.posY = Integer.parseInt(values.getContent());
					}
					else if (key.equals("SlotId")) {
						entry.slotId = Integer.parseInt(values.getContent());
					}
					else if (key.equals("ItemType")) {
						entry.itemType = Integer.parseInt(values.getContent());
					}
					else if (key.equals("DefaultTypeId")) {
						entry.defaultTypeId = Integer.parseInt(values.getContent());
					}
					else if (key.equals("DefaultFeatureId")) {
						entry.defaultFeatureId = Integer.parseInt(values.getContent());
					}
				}
			}
			results[count++] = entry;
		}
		if (count < results.length) {
			LevelStats[] tmp = new LevelStats[count];
			for (int i = 0; i < count; ++i) {
				tmp[i] = results[i];
			}
			results = tmp;
		}
		return results;
	}
}
