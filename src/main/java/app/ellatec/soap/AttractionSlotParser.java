package app.ellatec.soap;

import app.markup.XmlParser;

public final class AttractionSlotParser {
	/**
	 * One LevelStats per element, in document order; a null queue gives an empty array.
	 */
	public static LevelStats[] parse(XmlParser queue) {
		if (queue == null) {
			return new LevelStats[0];
		}
		LevelStats[] obj = new LevelStats[10];
		int count = 0;
		while (queue.next()) {
			// The buffer doubles when full: 10, then 20, then 40.
			if (count == obj.length) {
				LevelStats[] tmp = new LevelStats[obj.length * 2];
				for (int i = 0; i < obj.length; ++i) {
					tmp[i] = obj[i];
				}
				obj = tmp;
			}
			XmlParser values = queue.getChild();
			LevelStats tmp;
			// A childless element still takes a slot, as null.
			if (values == null) {
				tmp = null;
			}
			else {
				tmp = new LevelStats();
				while (values.next()) {
					String key = values.getTagName();
					// Each tag is stored in the field paired with it below; non-integer content
					// throws NumberFormatException.
					if (key.equals("AttractionType")) {
						tmp.attractionType = Integer.parseInt(values.getContent());
					}
					else if (key.equals("PosX")) {
						tmp.posX = Integer.parseInt(values.getContent());
					}
					else if (key.equals("PosY")) {
						tmp.posY = Integer.parseInt(values.getContent());
					}
					else if (key.equals("SlotId")) {
						tmp.slotId = Integer.parseInt(values.getContent());
					}
					else if (key.equals("ItemType")) {
						tmp.itemType = Integer.parseInt(values.getContent());
					}
					else if (key.equals("DefaultTypeId")) {
						tmp.defaultTypeId = Integer.parseInt(values.getContent());
					}
					else if (key.equals("DefaultFeatureId")) {
						tmp.defaultFeatureId = Integer.parseInt(values.getContent());
					}
				}
			}
			obj[count++] = tmp;
		}
		// Trims to count; a buffer filled exactly is returned as is.
		if (count < obj.length) {
			LevelStats[] tmp = new LevelStats[count];
			for (int i = 0; i < count; ++i) {
				tmp[i] = obj[i];
			}
			obj = tmp;
		}
		return obj;
	}
}
