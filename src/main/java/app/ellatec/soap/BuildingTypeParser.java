package app.ellatec.soap;

import app.markup.XmlParser;

public final class BuildingTypeParser {
	/**
	 * One AnimalStats per element, in document order; a null queue gives an empty array, never
	 * null.
	 */
	public static AnimalStats[] parse(XmlParser queue) {
		if (queue == null) {
			return new AnimalStats[0];
		}
		AnimalStats[] obj = new AnimalStats[10];
		int count = 0;
		while (queue.next()) {
			// The buffer doubles when full: 10, then 20, then 40.
			if (count == obj.length) {
				AnimalStats[] tmp = new AnimalStats[obj.length * 2];
				for (int i = 0; i < obj.length; ++i) {
					tmp[i] = obj[i];
				}
				obj = tmp;
			}
			XmlParser values = queue.getChild();
			AnimalStats tmp;
			// A childless element still takes a slot, as a null entry.
			if (values == null) {
				tmp = null;
			}
			else {
				tmp = new AnimalStats();
				while (values.next()) {
					String key = values.getTagName();
					if (key.equals("Type")) {
						// Non-integer content throws NumberFormatException; unmatched tags are
						// skipped.
						tmp.animalId = Integer.parseInt(values.getContent());
					}
					else if (key.equals("CrownCost")) {
						tmp.crownCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("RubyCost")) {
						tmp.rubyCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("SapphireCost")) {
						tmp.sapphireCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("BuildTime")) {
						tmp.buildTime = Integer.parseInt(values.getContent());
					}
					else if (key.equals("UnlockLevel")) {
						tmp.unlockLevel = Integer.parseInt(values.getContent());
					}
				}
			}
			obj[count++] = tmp;
		}
		// Trims to count; exactly 10 entries returns the buffer itself.
		if (count < obj.length) {
			AnimalStats[] tmp = new AnimalStats[count];
			for (int i = 0; i < count; ++i) {
				tmp[i] = obj[i];
			}
			obj = tmp;
		}
		return obj;
	}
}
