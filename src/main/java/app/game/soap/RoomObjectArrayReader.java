/*
 * Reads an XML list into PopstarsMember objects. It steps the outer parser per entry and walks
 * that entry's child parser over its fields. Thirteen integer fields are recognised: an id, x and
 * y position, three costs and seven default appearance values. Entries go into a buffer of 10 that
 * doubles when full, and the buffer is trimmed to the number of entries before returning.
 */
package app.game.soap;

import app.xml.XmlParser;

/**
 * Parses an XML list into an array of {@link PopstarsMember} objects. A null
 * parser yields an empty array; unknown element names are ignored.
 */
public final class RoomObjectArrayReader {

    /** Maps child element names to {@link PopstarsMember} fields. */
    public static PopstarsMember[] read(final XmlParser xml) {
        if (xml == null) {
            return new PopstarsMember[0];
        }
        PopstarsMember[] out = new PopstarsMember[10];
        int used = 0;
        while (xml.parseNext()) {
            // Checked before each store; the copy moves indices 0 to out.length-1 unchanged into
            // the doubled array.
            if (used == out.length) {
                PopstarsMember[] grown = new PopstarsMember[out.length * 2];
                for (int i = 0; i < out.length; i++) {
                    grown[i] = out[i];
                }
                out = grown;
            }
            XmlParser child = xml.getChild();
            // When getChild returns null this stays null, yet it is still appended, so the result
            // can contain null members.
            PopstarsMember obj = null;
            if (child != null) {
                obj = new PopstarsMember();
                while (child.parseNext()) {
                    String name = child.getName();

                    // Names are compared exactly, so "Uid" or "posX" would be skipped; a
                    // duplicated element replaces the earlier value.
                    if (name.equals("UID")) {
                        // Every field here uses parseInt, so decimal text such as "1.5" or an
                        // empty string throws NumberFormatException out of read.
                        obj.uid = Integer.parseInt(child.getContent());
                    } else if (name.equals("PosX")) {
                        obj.posX = Integer.parseInt(child.getContent());
                    } else if (name.equals("PosY")) {
                        obj.posY = Integer.parseInt(child.getContent());
                    } else if (name.equals("CrownCost")) {
                        obj.crownCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("RubyCost")) {
                        obj.rubyCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("SapphireCost")) {
                        obj.sapphireCost = Integer.parseInt(child.getContent());
                    } else if (name.equals("DefaultHair")) {
                        obj.defaultHair = Integer.parseInt(child.getContent());
                    } else if (name.equals("DefaultHead")) {
                        obj.defaultHead = Integer.parseInt(child.getContent());
                    } else if (name.equals("DefaultAcc")) {
                        obj.defaultAcc = Integer.parseInt(child.getContent());
                    } else if (name.equals("DefaultShirt")) {
                        obj.defaultShirt = Integer.parseInt(child.getContent());
                    } else if (name.equals("DefaultPants")) {
                        obj.defaultPants = Integer.parseInt(child.getContent());
                    } else if (name.equals("DefaultShoes")) {
                        obj.defaultShoes = Integer.parseInt(child.getContent());
                    } else if (name.equals("DefaultInstrument")) {
                        obj.defaultInstrument = Integer.parseInt(child.getContent());
                    }
                }
            }
            out[used++] = obj;
        }
        // With 5 entries, the length-10 buffer is copied into a length-5 array.
        if (used < out.length) {
            PopstarsMember[] trimmed = new PopstarsMember[used];
            for (int i = 0; i < used; i++) {
                trimmed[i] = out[i];
            }
            return trimmed;
        }
        // Reached only when the entry count equals the buffer length, such as 10 or 20.
        return out;
    }
}
