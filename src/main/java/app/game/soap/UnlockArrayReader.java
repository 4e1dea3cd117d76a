/*
 * Reads an XML list into BuildingInfo objects, stepping the outer parser once per entry. That
 * entry's child parser sets an id, three costs and a boolean flag. A doubling buffer of initial
 * size 10 holds the entries and is trimmed to the exact count at the end.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list into an array of {@link BuildingInfo} objects. A null
 * parser yields an empty array; unknown element names are ignored.
 */
public final class UnlockArrayReader {

    /** Maps child element names to {@link BuildingInfo} fields. */
    public static BuildingInfo[] read(final XmlParser xml) {
        if (xml == null) {
            return new BuildingInfo[0];
        }
        BuildingInfo[] out = new BuildingInfo[10];
        int used = 0;
        while (xml.parseNext()) {
            // Growth precedes the store, so out[used] is always in bounds.
            if (used == out.length) {
                BuildingInfo[] grown = new BuildingInfo[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // Stays null without a child parser, and the null keeps its place in the result.
            BuildingInfo obj = null;
            if (child != null) {
                obj = new BuildingInfo();
                while (child.parseNext()) {
                    String name = child.getName();

                    // The "UID" element fills the field named id.
                    if (name.equals("UID")) {
                        // Non-numeric content throws NumberFormatException out of read.
                        obj.id = Integer.parseInt(child.getContent());
                    } else if (name.equals("CrownCost")) {
                        obj.crownCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("RubyCost")) {
                        obj.rubyCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("SapphireCost")) {
                        obj.sapphireCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("isNew")) {
                        // Only a case-insensitive "true" sets the flag; other text such as "1"
                        // sets false.
                        obj.isNew = "true".equals(child.getContent().toLowerCase());
                    }
                }
            }
            out[used++] = obj;
        }
        // With 9 entries the length-10 buffer becomes a length-9 array.
        if (used < out.length) {
            BuildingInfo[] trimmed = new BuildingInfo[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        return out;
    }
}
