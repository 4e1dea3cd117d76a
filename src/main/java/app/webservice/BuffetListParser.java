package app.webservice;

import c.a.a.a.markup.MarkupParser;

/** Parses lists of buffet records.*/
public final class BuffetListParser {
	/**
	 * Gets all data records from the given xml and returns them in an array.
	 *
	 * @param parser An xml parser which currently points to the first data record.
	 * @return An array with all buffet records. The array may be
	 *         empty if the xml did not contain any data records.
	 */
	public static Reward[] parseBuffets(MarkupParser parser) {
		// A null parser gives an empty array, never null.
		if (parser == null) return new Reward[0];

		// Capacity starts at 10 and doubles when full. For example, the 11th record grows it to 20
		// and the 21st to 40.
		Reward[] records = new Reward[10];
		int nr = 0;
		while (parser.parseNext()) {
			if (nr == records.length) {
				Reward[] temp = new Reward[records.length * 2];
				for (int i = 0; i < records.length; i++) temp[i] = records[i];
				records = temp;
			}
			MarkupParser recordParser = parser.getChild();
			Reward record;
			if (recordParser == null) {
				record = null;
			} else {
				record = new Reward();
				// Unknown fields are ignored, a repeated field keeps its last value, and a missing
				// field stays 0.
				while (recordParser.parseNext()) {
					String field = recordParser.getName();
					if (field.equals("BuffetId")) {
						record.buffetId = Integer.parseInt(recordParser.getContent());
					} else if (field.equals("FloorNr")) {
						record.floorNr = Integer.parseInt(recordParser.getContent());
					} else if (field.equals("Score")) {
						record.score = Integer.parseInt(recordParser.getContent());
					} else if (field.equals("BuildingId")) {
						record.buildingId = Short.parseShort(recordParser.getContent());
					}
				}
			}
			records[nr++] = record;
		}

		// The array is cut to exactly nr entries. With zero records this returns a new empty
		// array.
		if (nr < records.length) {
			Reward[] temp = new Reward[nr];
			for (int i = 0; i < nr; i++) temp[i] = records[i];
			records = temp;
		}

		return records;
	}
}
