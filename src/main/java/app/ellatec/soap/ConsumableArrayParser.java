/*
 * Turns the repeated elements under a parser into an array of TimedRecord, one entry for each
 * element that parser.next() visits. Each element's child parser is scanned for four known tags,
 * whose text is parsed as numbers, and any other tag is skipped. The array grows by doubling and
 * is trimmed to the exact count at the end.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class ConsumableArrayParser {

    public static TimedRecord[] parseConsumables(XmlParser parser) {

        TimedRecord[] consumables;

        // A null parser yields an empty array rather than null, so the result can be looped over
        // without a null check.
        if (parser == null) {

            consumables = new TimedRecord[0];

        } else {

            TimedRecord[] buffer = new TimedRecord[10];
            int count = 0;

            while (parser.next()) {

                // Doubling from 10 slots gives 20 on the eleventh element and 40 on the
                // twenty-first.
                if (count == buffer.length) {
                    TimedRecord[] temp =
                            new TimedRecord[buffer.length * 2];
                    for (int i = 0; i < buffer.length; i += 1) {
                        temp[i] = buffer[i];
                    }
                    buffer = temp;
                }

                int idx = count++;

                XmlParser child = parser.getChild();

                // An element with no children still uses up an index, which leaves a null entry in
                // the result.
                if (child == null) {

                    buffer[idx] = null;

                } else {

                    TimedRecord item = new TimedRecord();

                    while (child.next()) {

                        String tag = child.getTagName();

                        // A repeated tag overwrites the earlier value, and text that is not a
                        // valid number makes the parse call throw NumberFormatException.
                        if (tag.equals("ConsumableId")) {

                            item.id = Integer.parseInt(child.getContent());
                            continue;
                        }
                        if (tag.equals("FloorNr")) {

                            item.floorNr = Integer.parseInt(child.getContent());
                            continue;
                        }
                        if (tag.equals("FinishTime")) {

                            item.timestamp = Long.parseLong(child.getContent());
                            continue;
                        }
                        if (tag.equals("BuildingId")) {

                            item.buildingId = Short.parseShort(child.getContent());
                        }
                    }

                    buffer[idx] = item;
                }
            }

            // With exactly 10 or 20 elements the full buffer is returned as it is; any other count
            // is copied into an array of that length.
            if (count < buffer.length) {

                consumables = new TimedRecord[count];

                for (int i = 0; i < count; i += 1) {
                    consumables[i] = buffer[i];
                }

            } else {

                consumables = buffer;
            }
        }
        return consumables;
    }
}
