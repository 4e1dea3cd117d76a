/*
 * Turns a list of XML children into a TimedEntry array. Each child that parseNext reaches becomes
 * one slot, filled from that child's own parser by element name. The array grows by doubling and
 * is trimmed to the entry count at the end.
 */
package app.game.soap;

import app.xml.XmlParser;

public final class CookListParser {
    public static TimedEntry[] parseCooks(XmlParser parser) {
        if (parser == null) {
            return new TimedEntry[0];
        }

        // Starts at 10 slots and doubles when full: 25 entries grow it from 10 to 20 to 40, and
        // the trim then leaves 25.
        TimedEntry[] items = new TimedEntry[10];
        int count = 0;
        while (parser.parseNext()) {
            TimedEntry[] newItems = items;
            if (count == items.length) {
                newItems = new TimedEntry[items.length * 2];
                for (int i = 0; i < items.length; i++) {
                    newItems[i] = items[i];
                }
            }

            // count rises before the write, so newItems[count - 1] is this child's slot; a child
            // with no nested parser leaves that slot null.
            count++;
            XmlParser itemParser = parser.getChild();
            TimedEntry entry = null;
            
            if (itemParser != null) {
                entry = new TimedEntry();
                while (itemParser.parseNext()) {
                    String element = itemParser.getName();
                    
                    // Unknown element names are skipped, a repeated name keeps the last value, and
                    // non-numeric content throws NumberFormatException.
                    if (element.equals("UserId")) {
                        entry.userId = Integer.parseInt(itemParser.getContent());
                    } else if (element.equals("FloorNr")) {
                        entry.floorNr = Integer.parseInt(itemParser.getContent());
                    } else if (element.equals("CookId")) {
                        entry.cookId = Integer.parseInt(itemParser.getContent());
                    } else if (element.equals("FinishTime")) {
                        entry.timestamp = Long.parseLong(itemParser.getContent());
                    } else if (element.equals("BuildingId")) {
                        entry.buildingId = Short.parseShort(itemParser.getContent());
                    }
                }
            }
            newItems[count - 1] = entry;
            items = newItems;
        }
        
        // With exactly 10 or 20 entries no copy is made and the working array itself is returned;
        // zero children give a zero-length array.
        if (count < items.length) {
            TimedEntry[] result = new TimedEntry[count];
            for (int i = 0; i < count; i++) {
                result[i] = items[i];
            }
            items = result;
        }
        return items;
    }
}
