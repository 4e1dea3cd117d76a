/*
 * Converts an XML list into AttractionData objects. The outer parser advances once per entry, and
 * a child parser fills the lot id, three costs, build time and score. Entries are buffered in an
 * array that starts at 10 and doubles when full, and the buffer is trimmed to the entry count
 * before returning.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list into an array of {@link AttractionData} objects. A null
 * parser yields an empty array; unknown element names are ignored.
 */
public final class LotArrayReader {

    /** Maps child element names to {@link AttractionData} fields. */
    public static AttractionData[] read(final XmlParser xml) {
        if (xml == null) {
            return new AttractionData[0];
        }
        AttractionData[] out = new AttractionData[10];
        int used = 0;
        while (xml.parseNext()) {
            // The check runs before the store below, so out[used] never exceeds the buffer.
            if (used == out.length) {
                AttractionData[] grown = new AttractionData[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // Remains null for an entry with no child parser, and that null still occupies its
            // slot in the result.
            AttractionData obj = null;
            if (child != null) {
                obj = new AttractionData();
                while (child.parseNext()) {
                    String name = child.getName();

                    // Matching is case-sensitive; a later duplicate element overwrites the earlier
                    // value.
                    if (name.equals("LotId")) {
                        // Non-numeric content throws NumberFormatException and aborts the whole
                        // read.
                        obj.lotId = Integer.parseInt(child.getContent());
                    } else if (name.equals("CrownCost")) {
                        obj.crownCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("RubyCost")) {
                        obj.rubyCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("SapphireCost")) {
                        obj.sapphireCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("BuildTime")) {
                        obj.buildTime = Integer.parseInt(child.getContent());
                    } else if (name.equals("Score")) {
                        obj.score = Integer.parseInt(child.getContent());
                    }
                }
            }
            out[used++] = obj;
        }
        // With 12 entries the buffer is 20 long, so a length-12 copy is returned.
        if (used < out.length) {
            AttractionData[] trimmed = new AttractionData[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        return out;
    }
}
