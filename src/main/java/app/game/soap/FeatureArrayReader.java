/*
 * Builds a ZooTally array from an XML list by stepping the outer parser once per entry and walking
 * a child parser over that entry's fields. Integer fields go through parseInt, and "isNew" is read
 * as a case-insensitive "true". Entries are held in a doubling buffer that starts at 10 and is
 * trimmed to the exact count before returning.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list into an array of {@link ZooTally} objects. A null parser
 * yields an empty array; unknown element names are ignored.
 */
public final class FeatureArrayReader {

    /** Maps child element names to {@link ZooTally} fields. */
    public static ZooTally[] read(final XmlParser xml) {
        if (xml == null) {
            return new ZooTally[0];
        }
        // With 25 entries the buffer grows 10 to 20 to 40, then is trimmed to 25.
        ZooTally[] out = new ZooTally[10];
        int used = 0;
        while (xml.parseNext()) {
            if (used == out.length) {
                ZooTally[] grown = new ZooTally[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // Left null when getChild returns null, and stored anyway, keeping positions aligned
            // with the list.
            ZooTally obj = null;
            if (child != null) {
                obj = new ZooTally();
                while (child.parseNext()) {
                    String name = child.getName();

                    // Names are compared case-sensitively, so "type" would be skipped; a repeated
                    // name overwrites the earlier value.
                    if (name.equals("Type")) {
                        // Malformed numbers throw NumberFormatException out of read, discarding
                        // everything parsed so far.
                        obj.type = Integer.parseInt(child.getContent());
                    } else if (name.equals("FeatureId")) {
                        obj.featureId = Integer.parseInt(child.getContent());
                    } else if (name.equals("CrownCost")) {
                        obj.crownCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("RubyCost")) {
                        obj.rubyCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("SapphireCost")) {
                        obj.sapphireCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("BuildTime")) {
                        obj.buildTime = Integer.parseInt(child.getContent());
                    } else if (name.equals("UnlockLevel")) {
                        obj.unlockLevel = Integer.parseInt(child.getContent());
                    } else if (name.equals("isNew")) {
                        obj.isNew = "true".equals(child.getContent().toLowerCase());
                    }
                }
            }
            out[used++] = obj;
        }
        if (used < out.length) {
            ZooTally[] trimmed = new ZooTally[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            // A new array of length used is returned unless the buffer is already exactly full.
            return trimmed;
        }
        return out;
    }
}
