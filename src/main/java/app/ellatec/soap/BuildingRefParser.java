/*
 * Collects one IdHolder per child element of the parser, taking its id from the BuildingId tag;
 * the array grows from ten by doubling and is trimmed to the count.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class BuildingRefParser {
	public static IdHolder[] parse(XmlParser queue) {
		if (queue == null) {
			return new IdHolder[0];
		}
		IdHolder[] results = new IdHolder[10];
		int count = 0;
		while (queue.next()) {
			if (count == results.length) {
				IdHolder[] tmp = new IdHolder[results.length * 2];
				for (int i = 0; i < results.length; ++i) {
					tmp[i] = results[i];
				}
				results = tmp;
			}
			XmlParser values = queue.getChild();
			IdHolder entry;
			if (values == null) {
				// A child without nested elements still yields a null entry, so each index matches
				// the element's position in the source.
				entry = null;
			}
			else {
				entry = new IdHolder();
				while (values.next()) {
					String key = values.getTagName();
					if (key.equals("BuildingId")) {
						entry.id = Integer.parseInt(values.getContent());
					}
				}
			}
			results[count++] = entry;
		}
		if (count < results.length) {
			IdHolder[] tmp = new IdHolder[count];
			for (int i = 0; i < count; ++i) {
				tmp[i] = results[i];
			}
			results = tmp;
		}
		return results;
	}
}
