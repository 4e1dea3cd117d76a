/*
 * Maps each sibling XML node to an EllaTecStats whose int fields are filled from child tags such
 * as costs, build and payout times and unlock level, and returns the records in document order.
 * The outer loop drives a doubling buffer, the inner loop fills one record, and a final copy trims
 * unused slots.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into EllaTecStats values.
 */
public final class BuildingConfigParser {

    /**
     * Parses building config nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed building configs
     */
    public static EllaTecStats[] parseBuildingConfigs(XmlParser source) {
        // Default result for a null source: an empty array.
        EllaTecStats[] results = new EllaTecStats[0];

        if (source != null) {
            results = new EllaTecStats[10];
            int count = 0;

            while (source.next()) {
                if (count == results.length) {
                    EllaTecStats[] expanded = new EllaTecStats[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                // The slot index is fixed before the children are parsed, so the record lands at
                // the node's position among its siblings.
                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                EllaTecStats value;
                // No child parser means no fields to read, so null is stored in that slot.
                if (child == null) {
                    value = null;
                } else {
                    value = new EllaTecStats();
                    // Tags are compared case-sensitively with equals; anything unmatched is
                    // ignored, and later duplicates overwrite earlier ones.
                    while (child.next()) {
                        String name = child.getTagName();

                        if (name.equals("Type")) {
                            value.type = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownCost")) {
                            value.crownCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyCost")) {
                            value.rubyCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphireCost")) {
                            value.sapphireCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("BuildTime")) {
                            value.buildTime = Integer.parseInt(child.getContent());
                        } else if (name.equals("PayoutTime")) {
                            value.payoutTime = Integer.parseInt(child.getContent());
                        } else if (name.equals("UnlockLevel")) {
                            value.unlockLevel = Integer.parseInt(child.getContent());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // An input with zero nodes reaches here with count 0 and returns a new empty array.
            if (count < results.length) {
                EllaTecStats[] trimmed = new EllaTecStats[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
