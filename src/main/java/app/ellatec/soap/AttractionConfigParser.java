/*
 * Turns a run of sibling XML nodes into an AnimalInfo array in document order. next() walks the
 * outer nodes, getChild() opens each node's fields, and recognised tags are copied into a fresh
 * AnimalInfo. Results go into a buffer that grows by doubling and is trimmed to the node count
 * before being returned.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

/**
 * Converts XML nodes into AnimalInfo values.
 */
public final class AttractionConfigParser {

    /**
     * Parses attraction config nodes; a null source yields an empty array.
     * 
     * @param source Source parser
     * @return Parsed attraction configs
     */
    public static AnimalInfo[] parseAttractionConfigs(XmlParser source) {
        // A null source skips all parsing and returns this zero-length array, never null.
        AnimalInfo[] results = new AnimalInfo[0];

        if (source != null) {
            results = new AnimalInfo[10];
            int count = 0;

            while (source.next()) {
                // Capacity doubles before a write once the buffer is full, so 10 becomes 20 on the
                // 11th node and 40 on the 21st.
                if (count == results.length) {
                    AnimalInfo[] expanded = new AnimalInfo[results.length * 2];
                    for (int index = 0; index < results.length; index++) {
                        expanded[index] = results[index];
                    }
                    results = expanded;
                }

                int writeIndex = count;
                count++;

                XmlParser child = source.getChild();
                AnimalInfo value;
                // A node without children still fills a slot with null, so result index i matches
                // outer node i.
                if (child == null) {
                    value = null;
                } else {
                    value = new AnimalInfo();
                    // Unknown tags are skipped, a repeated tag keeps its last value, and an absent
                    // tag leaves the field as constructed.
                    while (child.next()) {
                        String name = child.getTagName();

                        if (name.equals("Type")) {
                            // A non-numeric or out-of-range value makes Integer.parseInt throw
                            // NumberFormatException, which abandons the whole parse.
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
                        } else if (name.equals("Adult")) {
                            // The match ignores case, so True or TRUE give true; any other text,
                            // such as 1, gives false.
                            value.adult = "true".equals(child.getContent().toLowerCase());
                        } else if (name.equals("AttractionType")) {
                            value.attractionType = Integer.parseInt(child.getContent());
                        } else if (name.equals("CrownPayout")) {
                            value.crownPayout = Integer.parseInt(child.getContent());
                        } else if (name.equals("RubyPayout")) {
                            value.rubyPayout = Integer.parseInt(child.getContent());
                        } else if (name.equals("SapphirePayout")) {
                            value.sapphirePayout = Integer.parseInt(child.getContent());
                        }
                    }
                }
                results[writeIndex] = value;
            }

            if (count < results.length) {
                AnimalInfo[] trimmed = new AnimalInfo[count];
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    trimmed[copyIndex] = results[copyIndex];
                }
                results = trimmed;
            }
        }

        return results;
    }

}
