/*
 * Turns the items of a consumable list node into an EventEntry array. The list parser is advanced
 * with parseNext, each item's fields are read through its getChild parser, and the results go into
 * a buffer that is trimmed to the item count before return. A null node yields an empty array.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses a consumable list element into an EventEntry array.
 */
public final class ConsumableListParser {

    public static EventEntry[] parseConsumables(XmlParser intensiveListNode) {
        if (intensiveListNode == null) {
            return new EventEntry[0];
        }

        // Capacity starts at ten and doubles when full, so 23 items grow it from 10 to 20 to 40
        // before the trim leaves 23.
        EventEntry[] intensives = new EventEntry[10];
        int count = 0;

        while (intensiveListNode.parseNext()) {
            // Grow array if needed
            if (count == intensives.length) {
                EventEntry[] expanded = new EventEntry[intensives.length * 2];
                for (int k = 0; k < intensives.length; k++) {
                    expanded[k] = intensives[k];
                }
                intensives = expanded;
            }

            XmlParser child = intensiveListNode.getChild();
            EventEntry intensive = null;
            // An item without a child parser still takes a slot, stored as null.
            if (child != null) {
                intensive = new EventEntry();
                while (child.parseNext()) {
                    String tagname = child.getName();
                    // Unrecognised tags are skipped, and missing ones leave the field at its
                    // default; non-numeric text throws NumberFormatException out of the method.
                    if (tagname.equals("ConsumableId")) {
                        intensive.consumableId = Integer.parseInt(child.getContent());
                    } else if (tagname.equals("FloorNr")) {
                        intensive.floorNr = Integer.parseInt(child.getContent());
                    } else if (tagname.equals("FinishTime")) {
                        intensive.finishTime = Long.parseLong(child.getContent());
                    } else if (tagname.equals("BuildingId")) {
                        intensive.buildingId = Short.parseShort(child.getContent());
                    }
                }
            }
            intensives[count++] = intensive;
        }

        // At exactly 10 or 20 items the buffer is already full and is returned without a copy.
        if (count < intensives.length) {
            EventEntry[] trimmed = new EventEntry[count];
            for (int k = 0; k < count; k++) {
                trimmed[k] = intensives[k];
            }
            intensives = trimmed;
        }

        return intensives;
    }
}
