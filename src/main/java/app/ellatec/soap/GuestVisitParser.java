/*
 * Produces one ScoreRecord2 per sibling XML node, in order. Guest id and type are taken as ints
 * and the finish time as a long from each node's children. A doubling buffer collects the records
 * and is trimmed to the exact count.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into ScoreRecord2 values.
 */
public final class GuestVisitParser {

    /**
     * Parses guest visit nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed guest visits
     */
    public static ScoreRecord2[] parseGuestVisits(XmlParser source) {
        // A null source leaves this empty array as the result.
        ScoreRecord2[] results = new ScoreRecord2[0];

        if (source != null) {
            results = new ScoreRecord2[10];
            int count = 0;

            while (source.next()) {
                if (count == results.length) {
                    ScoreRecord2[] expanded = new ScoreRecord2[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                // The index is taken before count advances, so count already includes this node
                // while its children are read.
                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                ScoreRecord2 value;
                // A childless node is recorded as null so that positions stay aligned.
                if (child == null) {
                    value = null;
                } else {
                    value = new ScoreRecord2();
                    while (child.next()) {
                        String name = child.getTagName();

                        if (name.equals("GuestId")) {
                            value.guestId = Integer.parseInt(child.getContent());
                        } else if (name.equals("GuestType")) {
                            value.guestType = Integer.parseInt(child.getContent());
                        } else if (name.equals("FinishTime")) {
                            // Long.parseLong handles values past the int range; non-numeric text
                            // throws NumberFormatException and aborts the call.
                            value.timestamp = Long.parseLong(child.getContent());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // Skipped when count equals the buffer length, for example exactly 10 visits.
            if (count < results.length) {
                ScoreRecord2[] trimmed = new ScoreRecord2[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
