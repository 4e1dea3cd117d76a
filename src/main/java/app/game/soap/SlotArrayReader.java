/*
 * Turns an XML list into LevelStats objects, one per step of the outer parser. Each entry's child
 * parser sets position, slot, item type and default type and feature ids, all parsed as integers.
 * A 10-slot buffer doubles as needed and is trimmed to the entry count.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list into an array of {@link LevelStats} objects. A null
 * parser yields an empty array; unknown element names are ignored.
 */
public final class SlotArrayReader {

    /** Maps child element names to {@link LevelStats} fields. */
    public static LevelStats[] read(final XmlParser xml) {
        if (xml == null) {
            return new LevelStats[0];
        }
        LevelStats[] out = new LevelStats[10];
        int used = 0;
        while (xml.parseNext()) {
            // Growth runs first so that the store below always has room.
            if (used == out.length) {
                LevelStats[] grown = new LevelStats[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // Entries lacking a child parser contribute a null element rather than being skipped.
            LevelStats obj = null;
            if (child != null) {
                obj = new LevelStats();
                while (child.parseNext()) {
                    String name = child.getName();

                    // Exact, case-sensitive names; a repeated element's last value is the one
                    // kept.
                    if (name.equals("PosX")) {
                        // Non-numeric content throws NumberFormatException out of read.
                        obj.posX = Integer.parseInt(child.getContent());
                    } else if (name.equals("PosY")) {
                        obj.posY = Integer.parseInt(child.getContent());
                    } else if (name.equals("SlotId")) {
                        obj.slotId = Integer.parseInt(child.getContent());
                    } else if (name.equals("ItemType")) {
                        obj.itemType = Integer.parseInt(child.getContent());
                    } else if (name.equals("DefaultTypeId")) {
                        obj.defaultTypeId = Integer.parseInt(child.getContent());
                    } else if (name.equals("DefaultFeatureId")) {
                        obj.defaultFeatureId = Integer.parseInt(child.getContent());
                    }
                }
            }
            out[used++] = obj;
        }
        // For 15 entries the length-20 buffer is cut to 15; an exactly full buffer skips this
        // copy.
        if (used < out.length) {
            LevelStats[] trimmed = new LevelStats[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        return out;
    }
}
