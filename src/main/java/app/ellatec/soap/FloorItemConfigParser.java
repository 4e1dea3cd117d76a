/*
 * Converts sibling XML nodes into AnimalEntry records in document order. Each node's child tags
 * give a floor number, slot, item type and id, a finish time and a building id. Parsing, buffer
 * growth and final trimming run in one pass over the nodes.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into AnimalEntry values.
 */
public final class FloorItemConfigParser {

    /**
     * Parses floor item nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed floor item configs
     */
    public static AnimalEntry[] parseFloorItemConfigs(XmlParser source) {
        // Empty, not null, when no source is given.
        AnimalEntry[] results = new AnimalEntry[0];

        if (source != null) {
            results = new AnimalEntry[10];
            int count = 0;

            while (source.next()) {
                if (count == results.length) {
                    // Each doubling copies every existing entry across: 10 to 20, then 40.
                    AnimalEntry[] expanded = new AnimalEntry[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                AnimalEntry value;
                if (child == null) {
                    value = null;
                } else {
                    value = new AnimalEntry();
                    while (child.next()) {
                        String name = child.getTagName();

                        if (name.equals("FloorNr")) {
                            value.floorNr = Integer.parseInt(child.getContent());
                        } else if (name.equals("SlotId")) {
                            value.slotId = Integer.parseInt(child.getContent());
                        } else if (name.equals("ItemType")) {
                            value.itemType = Integer.parseInt(child.getContent());
                        } else if (name.equals("ItemId")) {
                            value.itemId = Integer.parseInt(child.getContent());
                        } else if (name.equals("FinishTime")) {
                            // FinishTime is read as a long and stored in timestamp, so values
                            // beyond the int range are kept.
                            value.timestamp = Long.parseLong(child.getContent());
                        } else if (name.equals("BuildingId")) {
                            // Short.parseShort accepts only -32768 to 32767; a larger id such as
                            // 40000 throws NumberFormatException.
                            value.buildingId = Short.parseShort(child.getContent());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // For 25 nodes the buffer has grown to 40, so a 25-slot copy is returned.
            if (count < results.length) {
                AnimalEntry[] trimmed = new AnimalEntry[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
