package app.ellatec.soap;

import app.markup.XmlParser;

public final class BuildingRefParser {
	/**
	 * One IdHolder per element, reading only BuildingId; a null queue gives an empty array.
	 */
	public static IdHolder[] parse(XmlParser queue) {
		if (queue == null) {
			return new IdHolder[0];
		}
		IdHolder[] obj = new IdHolder[10];
		int count = 0;
		while (queue.next()) {
			// The buffer doubles when full: 10, then 20.
			if (count == obj.length) {
				IdHolder[] tmp = new IdHolder[obj.length * 2];
				for (int i = 0; i < obj.length; ++i) {
					tmp[i] = obj[i];
				}
				obj = tmp;
			}
			XmlParser values = queue.getChild();
			IdHolder tmp;
			// A childless element still yields a null entry.
			if (values == null) {
				tmp = null;
			}
			else {
				tmp = new IdHolder();
				while (values.next()) {
					String key = values.getTagName();
					if (key.equals("BuildingId")) {
						tmp.id = Integer.parseInt(values.getContent());
					}
				}
			}
			obj[count++] = tmp;
		}
		if (count < obj.length) {
			IdHolder[] tmp = new IdHolder[count];
			for (int i = 0; i < count; ++i) {
				tmp[i] = obj[i];
			}
			obj = tmp;
		}
		return obj;
	}
}
