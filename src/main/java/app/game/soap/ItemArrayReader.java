/*
 * Reads a list of XML entries into ConcertItem objects, one per step of the outer parser. For each
 * entry a child parser supplies name/content pairs, and recognised names set integer fields or the
 * "isNew" flag. Results gather in a buffer of 10 that doubles on demand and is cut to the exact
 * entry count at the end.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list into an array of {@link ConcertItem} objects. The reader
 * always returns an array (never null); a null parser yields an empty array.
 * Unknown element names are ignored.
 */
public final class ItemArrayReader {

    /** Maps child element names to {@link ConcertItem} fields. */
    public static ConcertItem[] read(final XmlParser xml) {
        if (xml == null) {
            return new ConcertItem[0];
        }
        ConcertItem[] out = new ConcertItem[10];
        int used = 0;
        while (xml.parseNext()) {
            // grow
            if (used == out.length) {
                // Doubling keeps the number of copies small: reaching 80 entries needs only three
                // growths (10, 20, 40, 80).
                ConcertItem[] grown = new ConcertItem[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // An entry without a child parser leaves this null, and the null is still appended.
            ConcertItem item = null;
            if (child != null) {
                item = new ConcertItem();
                while (child.parseNext()) {
                    String name = child.getName();

                    // First match wins and unknown names fall through; a name seen twice keeps its
                    // last value.
                    if (name.equals("Type")) {
                        // parseInt rejects non-numeric or out-of-int-range text with
                        // NumberFormatException, which propagates out of read.
                        item.type = Integer.parseInt(child.getContent());
                    } else if (name.equals("FeatureId")) {
                        item.featureId = Integer.parseInt(child.getContent());
                    } else if (name.equals("CrownCost")) {
                        item.crownCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("RubyCost")) {
                        item.rubyCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("SapphireCost")) {
                        item.sapphireCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("BuildTime")) {
                        item.buildTime = Integer.parseInt(child.getContent());
                    } else if (name.equals("UnlockLevel")) {
                        item.unlockLevel = Integer.parseInt(child.getContent());
                    } else if (name.equals("isNew")) {
                        // Any content other than a case-insensitive "true" yields false.
                        item.isNew = "true".equals(child.getContent().toLowerCase());
                    }
                }
            }
            out[used++] = item;
        }
        // trim
        if (used < out.length) {
            // For 0 entries this produces a zero-length array, and for 7 entries it produces a
            // length-7 array.
            ConcertItem[] trimmed = new ConcertItem[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        // Only when used equals the capacity exactly is the working buffer returned as is.
        return out;
    }
}
