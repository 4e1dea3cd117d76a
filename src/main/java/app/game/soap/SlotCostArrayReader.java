/*
 * Builds an ItemCosts array from an XML list, with each entry's child parser giving a slot id and
 * three integer costs. A buffer of 10 doubles when full, and the result is trimmed to the number
 * of entries read.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list of slot costs into an array of {@link ItemCosts}
 * objects. A null parser yields an empty array; unknown element names are
 * ignored.
 */
public final class SlotCostArrayReader {

    /** Maps child element names to {@link ItemCosts} fields. */
    public static ItemCosts[] read(final XmlParser xml) {
        if (xml == null) {
            return new ItemCosts[0];
        }
        ItemCosts[] out = new ItemCosts[10];
        int used = 0;
        while (xml.parseNext()) {
            // With 11 entries, capacity goes from 10 to 20 here before the trim brings it to 11.
            if (used == out.length) {
                ItemCosts[] grown = new ItemCosts[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // Null when there is no child parser, and stored as a null element.
            ItemCosts obj = null;
            if (child != null) {
                obj = new ItemCosts();
                while (child.parseNext()) {
                    String name = child.getName();

                    // A repeated name overwrites the earlier value; names are matched
                    // case-sensitively.
                    if (name.equals("SlotId")) {
                        // Invalid integer text throws NumberFormatException, and no array is
                        // returned.
                        obj.slotId = Integer.parseInt(child.getContent());
                    } else if (name.equals("CrownCost")) {
                        obj.crownCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("RubyCost")) {
                        obj.rubyCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("SapphireCost")) {
                        obj.sapphireCost = Integer.parseInt(child.getContent());
                    }
                }
            }
            out[used++] = obj;
        }
        // When there are no entries, this yields a zero-length array.
        if (used < out.length) {
            ItemCosts[] trimmed = new ItemCosts[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        return out;
    }
}
