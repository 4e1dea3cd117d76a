/*
 * Turns an XML list into an AnimalType array. The outer parser is stepped once per entry, and that
 * entry's child parser is walked to copy each recognised integer or boolean field onto a new
 * object. Entries collect in a buffer that starts at 10 slots and doubles when full. The result is
 * then copied down to exactly the number of entries seen. Field names are matched
 * case-sensitively, and a repeated field overwrites the earlier value.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list into an array of {@link AnimalType} objects. The reader
 * returns an array (never null); a null parser yields a zero-length array.
 * Unknown element names are ignored.
 */
public final class AttractionArrayReader {

    /** Maps child element names to {@link AnimalType} fields. */
    public static AnimalType[] read(final XmlParser xml) {
        if (xml == null) {
            return new AnimalType[0];
        }
        // Starting capacity: 10 entries fill it exactly, and the 11th forces one doubling to 20.
        AnimalType[] out = new AnimalType[10];
        int used = 0;
        while (xml.parseNext()) {
            // Grow before storing so that out[used] is always a valid slot; the copy keeps every
            // earlier entry at its index.
            if (used == out.length) {
                AnimalType[] grown = new AnimalType[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // Stays null when the entry has no child parser, and that null is still stored, so the
            // result can hold null elements.
            AnimalType item = null;
            if (child != null) {
                item = new AnimalType();
                while (child.parseNext()) {
                    String name = child.getName();

                    if (name.equals("Type")) {
                        // Non-numeric content makes parseInt throw NumberFormatException, so read
                        // ends without returning any array.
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
                    } else if (name.equals("Adult")) {
                        // A case-insensitive match, so "True" or "TRUE" gives true while "1",
                        // "yes" or any other text gives false.
                        item.adult = "true".equals(child.getContent().toLowerCase());
                    } else if (name.equals("AttractionType")) {
                        item.attractionType = Integer.parseInt(child.getContent());
                    } else if (name.equals("CrownPayout")) {
                        item.crownPayout = Integer.parseInt(child.getContent());
                    } else if (name.equals("RubyPayout")) {
                        item.rubyPayout = Integer.parseInt(child.getContent());
                    } else if (name.equals("SapphirePayout")) {
                        item.sapphirePayout = Integer.parseInt(child.getContent());
                    }
                }
            }
            out[used++] = item;
        }
        // With 3 entries, the length-10 buffer is copied into a length-3 array; with none, the
        // result is zero-length.
        if (used < out.length) {
            AnimalType[] trimmed = new AnimalType[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        // Reached only when used equals the buffer length (10, 20, 40, ...), so the buffer itself
        // is returned without a copy.
        return out;
    }
}
