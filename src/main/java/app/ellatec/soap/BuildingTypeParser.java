/*
 * Maps each child element to an AnimalStats, reading Type into animalId and the costs, build time
 * and unlock level from their matching tags; the result array starts at ten, doubles when full and
 * is cut to size.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class BuildingTypeParser {
	public static AnimalStats[] parse(XmlParser queue) {
		if (queue == null) {
			return new AnimalStats[0];
		}
		AnimalStats[] results = new AnimalStats[10];
		int count = 0;
		while (queue.next()) {
			if (count == results.length) {
				AnimalStats[] tmp = new AnimalStats[results.length * 2];
				for (int i = 0; i < results.length; ++i) {
					tmp[i] = results[i];
				}
				results = tmp;
			}
			XmlParser values = queue.getChild();
			AnimalStats entry;
			if (values == null) {
				entry = null;
			}
			else {
				entry = new AnimalStats();
				while (values.next()) {
					String key = values.getTagName();
					if (key.equals("Type")) {
						// The tag Type fills animalId, the only field not named after its tag.
						entry.animalId = Integer.parseInt(values.getContent());
					}
					else if (key.equals("CrownCost")) {
						entry.crownCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("RubyCost")) {
						entry.rubyCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("SapphireCost")) {
						entry.sapphireCost = Integer.parseInt(values.getContent());
					}
					else if (key.equals("BuildTime")) {
						entry.buildTime = Integer.parseInt(values.getContent());
					}
					else if (key.equals("UnlockLevel")) {
						entry.unlockLevel = Integer.parseInt(values.getContent());
					}
				}
			}
			results[count++] = entry;
		}
		// No copy is made when count equals the length, so exactly 10 or 20 entries return the
		// working array itself.
		if (count < results.length) {
			AnimalStats[] tmp = new AnimalStats[count];
			for (int i = 0; i < count; ++i) {
				tmp[i] = results[i];
			}
			results = tmp;
		}
		return results;
	}
}
