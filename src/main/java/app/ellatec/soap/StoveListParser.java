/*
 * Reads each element from the parser into a RoomStatsRecord and returns them in an array exactly
 * as long as the number of elements read. Integer fields are filled by tag name.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Parses stoves from a markup {@link XmlParser}.
 * <p>
 */
public final class StoveListParser {

	/**
	 * Parses stoves from a markup {@link XmlParser}.
	 * 
	 * @param parser the markup parser to parse data from.
	 * @return the parsed stoves.
	 */
	public static RoomStatsRecord[] parseStoves(XmlParser parser) {
		RoomStatsRecord[] result;
		// A null parser gives an empty array, not null.
		if (parser == null) {
			result = new RoomStatsRecord[0];
		} else {
			int resultLength = 10;
			result = new RoomStatsRecord[resultLength];
			int count = 0;
			RoomStatsRecord[] grow;
			while (parser.next()) {
				// The buffer starts at 10 slots and doubles when full, so the eleventh element
				// grows it to 20.
				if (count == result.length) {
					grow = new RoomStatsRecord[result.length * 2];
					for (int i = 0; i < result.length; i++) {
						grow[i] = result[i];
					}
					result = grow;
				}
				XmlParser childParser = parser.getChild();
				// An element with no children is stored as a null entry, so callers can get null
				// records.
				RoomStatsRecord record = null;
				if (childParser != null) {
					record = new RoomStatsRecord();
					while (childParser.next()) {
						String tagName = childParser.getTagName();
						// Unknown tags are skipped, and non-numeric content makes the parse calls
						// throw NumberFormatException.
						if (tagName.equals("UserId")) {
							record.userId = Integer.parseInt(childParser.getContent());
						} else if (tagName.equals("FloorNr")) {
							record.floorNr = Integer.parseInt(childParser.getContent());
						} else if (tagName.equals("StoveId")) {
							record.stoveId = Integer.parseInt(childParser.getContent());
						} else if (tagName.equals("StoveNr")) {
							record.stoveNr = Integer.parseInt(childParser.getContent());
						} else if (tagName.equals("BuildingId")) {
							record.buildingId = Short.parseShort(childParser.getContent());
						}
					}
				}
				result[count++] = record;
			}
			// Trims to the count: 13 elements in a 20-slot buffer become a 13-length array.
			if (count < result.length) {
				grow = new RoomStatsRecord[count];
				for (int i = 0; i < count; i++) {
					grow[i] = result[i];
				}
				result = grow;
			}
		}
		return result;
	}
}
