/*
 * Builds a SlotInfo array from sibling XML nodes, one entry per node in document order. Each
 * node's children are matched by tag name and parsed as ints into the new SlotInfo. The buffer
 * grows by doubling and is cut to the exact node count at the end.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into SlotInfo values.
 */
public final class AttractionPosConfigParser {

    /**
     * Parses attraction position nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Attraction positions
     */
    public static SlotInfo[] parseAttractionPosConfigs(XmlParser source) {
        // Returned unchanged when source is null.
        SlotInfo[] results = new SlotInfo[0];

        if (source != null) {
            results = new SlotInfo[10];
            int count = 0;

            while (source.next()) {
                if (count == results.length) {
                    // Growth copies the old entries into a doubled array: a 10-slot buffer becomes
                    // 20 when the 11th node arrives, and earlier entries keep their indexes.
                    SlotInfo[] expanded = new SlotInfo[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                SlotInfo value;
                // Childless nodes yield null entries rather than being dropped, keeping positions
                // aligned with the input.
                if (child == null) {
                    value = null;
                } else {
                    value = new SlotInfo();
                    while (child.next()) {
                        String name = child.getTagName();

                        if (name.equals("AttractionType")) {
                            // Every field here is an int; text such as 12.5 or an empty string
                            // throws NumberFormatException out of the method.
                            value.attractionType = Integer.parseInt(child.getContent());
                        } else if (name.equals("PosX")) {
                            value.posX = Integer.parseInt(child.getContent());
                        } else if (name.equals("PosY")) {
                            value.posY = Integer.parseInt(child.getContent());
                        } else if (name.equals("SlotId")) {
                            value.slotId = Integer.parseInt(child.getContent());
                        } else if (name.equals("ItemType")) {
                            value.itemType = Integer.parseInt(child.getContent());
                        } else if (name.equals("DefaultTypeId")) {
                            value.defaultTypeId = Integer.parseInt(child.getContent());
                        } else if (name.equals("DefaultFeatureId")) {
                            value.defaultFeatureId = Integer.parseInt(child.getContent());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // With 4 nodes, count is 4 and a 4-slot copy is returned; with exactly 10 or 20 nodes
            // no copy is needed.
            if (count < results.length) {
                SlotInfo[] trimmed = new SlotInfo[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
