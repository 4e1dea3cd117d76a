/*
 * Turns sibling XML nodes into LotInfo records, one per node in document order. Type, three costs,
 * build time and unlock level are parsed as ints from the child tags. Collection uses a doubling
 * buffer that is trimmed to size at the end.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into LotInfo values.
 */
public final class ItemConfigParser {

    /**
     * Parses item config nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed item configs
     */
    public static LotInfo[] parseItemConfigs(XmlParser source) {
        // Stays empty when source is null.
        LotInfo[] results = new LotInfo[0];

        if (source != null) {
            results = new LotInfo[10];
            int count = 0;

            while (source.next()) {
                // A full buffer doubles before the write; the 21st node grows 20 slots to 40.
                if (count == results.length) {
                    LotInfo[] expanded = new LotInfo[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                LotInfo value;
                // A null child means a null LotInfo at this position.
                if (child == null) {
                    value = null;
                } else {
                    value = new LotInfo();
                    while (child.next()) {
                        // Tag names must match exactly, including case; others are ignored, and
                        // the last of any repeated tag wins.
                        String name = child.getTagName();

                        if (name.equals("Type")) {
                            // A malformed number throws NumberFormatException here, and no partial
                            // result is returned.
                            value.type = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownCost")) {
                            value.crownCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyCost")) {
                            value.rubyCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphireCost")) {
                            value.sapphireCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("BuildTime")) {
                            value.buildTime = Integer.parseInt(child.getContent());
                        } else if (name.equals("UnlockLevel")) {
                            value.unlockLevel = Integer.parseInt(child.getContent());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // Returns an array whose length is the node count; 7 nodes give length 7.
            if (count < results.length) {
                LotInfo[] trimmed = new LotInfo[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
