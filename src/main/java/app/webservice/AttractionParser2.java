/*
 * Builds an array of AttractionRecord objects from markup read through a MarkupParser.
 * parseAttractions advances the outer parser with parseNext, passes each child parser to
 * parseAttraction, and stores the results in an array that doubles as it fills and is trimmed to
 * the count at the end. parseAttraction reads name and content pairs from the child and fills the
 * matching record fields.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class AttractionParser2 {

    static public AttractionRecord[] parseAttractions(MarkupParser parser) {
        AttractionRecord[] al;
        int index;

        // A null parser gives an empty array, so this method never returns null.
        if (parser == null) {
            return new AttractionRecord[0];
        }

        index = 0;
        // Capacity starts at 10 and doubles when full: the 11th record grows it to 20, the 21st to
        // 40.
        al = new AttractionRecord[10];

        while (parser.parseNext()) {
            // grow array if needed
            if (index == al.length) {
                AttractionRecord[] tmp = new AttractionRecord[al.length * 2];
                for (int i = 0; i < al.length; i++)
                    tmp[i] = al[i];
                al = tmp;
            }

            // A null child yields a null entry, so the returned array may contain nulls.
            al[index++] = parseAttraction(parser.getChild());
        }

        // trim array to actual size
        if (index < al.length) {
            AttractionRecord[] tmp = new AttractionRecord[index];
            for (int i = 0; i < index; i++)
                tmp[i] = al[i];
            al = tmp;
        }

        return al;
    }

    private static AttractionRecord parseAttraction(MarkupParser e) {
        AttractionRecord a;
        String name;

        if (e == null) {
            return null;
        }

        a = new AttractionRecord();

        while (e.parseNext()) {
            name = e.getName();

            if (name.equals("Type")) {
                // Integer.parseInt throws NumberFormatException on non-numeric text, which aborts
                // the whole list with no partial result.
                a.type = Integer.parseInt(e.getContent());
            } else if (name.equals("FeatureId")) {
                a.featureId = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownCost")) {
                a.crownCost = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyCost")) {
                a.rubyCost = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphireCost")) {
                a.sapphireCost = Integer.parseInt(e.getContent());
            } else if (name.equals("BuildTime")) {
                a.buildTime = Integer.parseInt(e.getContent());
            } else if (name.equals("Adult")) {
                // Matches "true" in any letter case, so "TRUE" gives true; any other text gives
                // false.
                a.adult = "true".equals(e.getContent().toLowerCase());
            } else if (name.equals("AttractionType")) {
                a.attractionType = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownPayout")) {
                a.crownPayout = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyPayout")) {
                a.rubyPayout = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphirePayout")) {
                a.sapphirePayout = Integer.parseInt(e.getContent());
            }
        }

        return a;
    }
}
