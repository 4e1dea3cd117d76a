/*
 * Reads sibling XML nodes into NestInfo records and returns them in document order, in an array
 * trimmed to the node count. Each record holds a slot id and crown, ruby and sapphire costs parsed
 * as ints from the node's children.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into NestInfo values.
 */
public final class SlotConfigParser {

    /**
     * Parses slot config nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed slot configs
     */
    public static NestInfo[] parseSlotConfigs(XmlParser source) {
        // A null source gets this zero-length array back.
        NestInfo[] results = new NestInfo[0];

        if (source != null) {
            results = new NestInfo[10];
            int count = 0;

            while (source.next()) {
                if (count == results.length) {
                    // A full buffer doubles, copying existing entries to the same indexes.
                    NestInfo[] expanded = new NestInfo[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                NestInfo value;
                // A null child parser stores null at this position.
                if (child == null) {
                    value = null;
                } else {
                    value = new NestInfo();
                    // Any tag besides the four below is skipped; missing ones leave the field at
                    // its initial value.
                    while (child.next()) {
                        String name = child.getTagName();

                        if (name.equals("SlotId")) {
                            // Non-integer text throws NumberFormatException, abandoning all
                            // records read so far.
                            value.slotId = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownCost")) {
                            value.crownCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyCost")) {
                            value.rubyCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphireCost")) {
                            value.sapphireCost = Integer.parseInt(child.getContent());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // Zero nodes yield an empty array; 10 nodes return the buffer untouched.
            if (count < results.length) {
                NestInfo[] trimmed = new NestInfo[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
