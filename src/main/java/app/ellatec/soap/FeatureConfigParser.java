/*
 * Reads feature entries from sibling XML nodes into ItemInfo records, keeping document order. For
 * each outer node, the child tags supply int cost, time and level fields and an isNew flag. The
 * growable buffer behind the loop is trimmed to size before return.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into ItemInfo values.
 */
public final class FeatureConfigParser {

    /**
     * Parses feature config nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed feature configs
     */
    public static ItemInfo[] parseFeatureConfigs(XmlParser source) {
        ItemInfo[] results = new ItemInfo[0];

        if (source != null) {
            // Starts with 10 slots; count is both the number of records stored and the next free
            // index.
            results = new ItemInfo[10];
            int count = 0;

            while (source.next()) {
                // The growth check runs before each write, so the buffer is never written past its
                // end: 10 full slots grow to 20.
                if (count == results.length) {
                    ItemInfo[] expanded = new ItemInfo[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                ItemInfo value;
                // Null here produces a null ItemInfo in the result instead of skipping the node.
                if (child == null) {
                    value = null;
                } else {
                    value = new ItemInfo();
                    while (child.next()) {
                        String name = child.getTagName();

                        if (name.equals("Type")) {
                            // parseInt accepts an optional sign but not surrounding spaces, so "
                            // 5" throws NumberFormatException.
                            value.type = Integer.parseInt(child.getContent());
                        } else if (name.equals("FeatureId")) {
                            value.featureId = Integer.parseInt(child.getContent());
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
                        } else if (name.equals("isNew")) {
                            // The tag name is lower-case isNew; the value is true only for text
                            // equal to true, ignoring case.
                            value.isNew = "true".equals(child.getContent().toLowerCase());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // Trims only when slots are unused; the returned array always has a length equal to
            // the number of outer nodes.
            if (count < results.length) {
                ItemInfo[] trimmed = new ItemInfo[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
