/*
 * Builds a CountsInfo array from sibling XML nodes, one entry per node in order. Lot id, costs,
 * build time and score are parsed as ints from each node's children. A buffer that doubles when
 * full gathers the entries and is trimmed before return.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into CountsInfo values.
 */
public final class LotConfigParser {

    /**
     * Parses lot config nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed lot configs
     */
    public static CountsInfo[] parseLotConfigs(XmlParser source) {
        // Null source: this empty array is returned.
        CountsInfo[] results = new CountsInfo[0];

        if (source != null) {
            results = new CountsInfo[10];
            int count = 0;

            while (source.next()) {
                if (count == results.length) {
                    // Capacity runs 10, 20, 40; entries are copied index for index, so order is
                    // kept.
                    CountsInfo[] expanded = new CountsInfo[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                CountsInfo value;
                // Keeps a null entry for a node without children instead of dropping it.
                if (child == null) {
                    value = null;
                } else {
                    value = new CountsInfo();
                    // Fields whose tags never appear keep the value the new CountsInfo starts
                    // with.
                    while (child.next()) {
                        String name = child.getTagName();

                        if (name.equals("LotId")) {
                            value.lotId = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownCost")) {
                            value.crownCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyCost")) {
                            value.rubyCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphireCost")) {
                            value.sapphireCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("BuildTime")) {
                            value.buildTime = Integer.parseInt(child.getContent());
                        } else if (name.equals("Score")) {
                            // Score, like the other fields, must be plain integer text, or
                            // NumberFormatException ends the parse.
                            value.score = Integer.parseInt(child.getContent());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // There is nothing to trim when the node count lands exactly on 10, 20 or 40.
            if (count < results.length) {
                CountsInfo[] trimmed = new CountsInfo[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
