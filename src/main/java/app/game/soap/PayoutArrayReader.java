/*
 * Produces an IntBlock7 array from an XML list. Each outer step yields a child parser whose
 * elements set seven integer fields by exact name match. The working buffer starts at 10, doubles
 * when it fills, and is trimmed so the returned length equals the number of entries read.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list into an array of {@link IntBlock7} objects. A null
 * parser yields an empty array; unknown element names are ignored.
 */
public final class PayoutArrayReader {

    /** Maps child element names to {@link IntBlock7} fields. */
    public static IntBlock7[] read(final XmlParser xml) {
        if (xml == null) {
            return new IntBlock7[0];
        }
        IntBlock7[] out = new IntBlock7[10];
        int used = 0;
        while (xml.parseNext()) {
            // Growth happens before the entry is stored, so the slot at used is guaranteed to
            // exist.
            if (used == out.length) {
                IntBlock7[] grown = new IntBlock7[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // A null child parser leaves this null, and it is still stored, so callers may meet
            // null elements.
            IntBlock7 obj = null;
            if (child != null) {
                obj = new IntBlock7();
                while (child.parseNext()) {
                    String name = child.getName();

                    // The last occurrence of a repeated name wins; names differing only in case
                    // are ignored.
                    if (name.equals("Type")) {
                        // Bad numeric text raises NumberFormatException from here, and read
                        // returns nothing.
                        obj.type = Integer.parseInt(child.getContent());
                    } else if (name.equals("CrownCost")) {
                        obj.crownCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("RubyCost")) {
                        obj.rubyCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("SapphireCost")) {
                        obj.sapphireCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("BuildTime")) {
                        obj.buildTime = Integer.parseInt(child.getContent());
                    } else if (name.equals("PayoutTime")) {
                        obj.payoutTime = Integer.parseInt(child.getContent());
                    } else if (name.equals("UnlockLevel")) {
                        obj.unlockLevel = Integer.parseInt(child.getContent());
                    }
                }
            }
            out[used++] = obj;
        }
        // With 20 entries the doubled buffer is exactly full and is returned directly; with 21 it
        // is 40 long and is trimmed to 21.
        if (used < out.length) {
            IntBlock7[] trimmed = new IntBlock7[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        return out;
    }
}
