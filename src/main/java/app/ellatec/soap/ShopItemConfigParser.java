/*
 * Converts sibling XML nodes into ShopData records in document order. Each node's child tags
 * supply type, shop type and feature id, three costs, unlock level, payout time and three payouts
 * as ints, plus an isNew flag. A single loop reads each node and grows the storage by doubling
 * when needed, and a last copy trims it to the node count.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into ShopData values.
 */
public final class ShopItemConfigParser {

    /**
     * Parses shop item config nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed shop item configs
     */
    public static ShopData[] parseShopItemConfigs(XmlParser source) {
        // Returned as is when source is null, so callers get length 0 instead of null.
        ShopData[] results = new ShopData[0];

        if (source != null) {
            // Ten starting slots; count both counts stored items and marks the next free index.
            results = new ShopData[10];
            int count = 0;

            while (source.next()) {
                if (count == results.length) {
                    // Doubling keeps copying rare: 100 items need growth at the 11th, 21st, 41st
                    // and 81st, ending with 160 slots.
                    ShopData[] expanded = new ShopData[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                ShopData value;
                // A node with no children becomes a null entry rather than a default ShopData.
                if (child == null) {
                    value = null;
                } else {
                    value = new ShopData();
                    while (child.next()) {
                        // Tag matching is exact and case-sensitive; an unmatched tag changes
                        // nothing.
                        String name = child.getTagName();

                        if (name.equals("Type")) {
                            value.type = Integer.parseInt(child.getContent());
                        } else if (name.equals("ShopType")) {
                            value.shopType = Integer.parseInt(child.getContent());
                        } else if (name.equals("FeatureId")) {
                            value.featureId = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownCost")) {
                            value.crownCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyCost")) {
                            value.rubyCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphireCost")) {
                            value.sapphireCost = Integer.parseInt(child.getContent());
                        } else if (name.equals("UnlockLevel")) {
                            value.unlockLevel = Integer.parseInt(child.getContent());
                        } else if (name.equals("PayoutTime")) {
                            // PayoutTime is read as an int, so a value above 2147483647 throws
                            // NumberFormatException.
                            value.payoutTime = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownPayout")) {
                            value.crownPayout = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyPayout")) {
                            value.rubyPayout = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphirePayout")) {
                            value.sapphirePayout = Integer.parseInt(child.getContent());
                        } else if (name.equals("isNew")) {
                            // The check ignores case: TRUE gives true, while yes or 1 give false.
                            value.isNew = "true".equals(child.getContent().toLowerCase());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            // In the 100-item case, this cuts 160 slots down to 100.
            if (count < results.length) {
                ShopData[] trimmed = new ShopData[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
