/*
 * Turns slot layout elements from a MarkupParser into SlotInfo objects carrying a position, slot
 * id, item type and default ids. parseItemSlots iterates the outer parser, passing each child to
 * parseItemSlot, and returns an array trimmed to the number of children read.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ItemSlotParser {

    static public SlotInfo[] parseItemSlots(MarkupParser parser) {
        SlotInfo[] sl;
        int index;

        // Null input maps to an empty array, the same result as a parser with no children.
        if (parser == null) {
            return new SlotInfo[0];
        }

        index = 0;
        sl = new SlotInfo[10];

        while (parser.parseNext()) {
            // grow array if needed
            if (index == sl.length) {
                SlotInfo[] tmp = new SlotInfo[sl.length * 2];
                for (int i = 0; i < sl.length; i++)
                    tmp[i] = sl[i];
                sl = tmp;
            }

            sl[index++] = parseItemSlot(parser.getChild());
        }

        // trim array to actual size
        if (index < sl.length) {
            // If the count is exactly 10, 20, 40 and so on, the array is already full and is
            // returned without this copy.
            SlotInfo[] tmp = new SlotInfo[index];
            for (int i = 0; i < index; i++)
                tmp[i] = sl[i];
            sl = tmp;
        }

        return sl;
    }

    private static SlotInfo parseItemSlot(MarkupParser e) {
        SlotInfo s;
        String name;

        if (e == null) {
            return null;
        }

        s = new SlotInfo();

        while (e.parseNext()) {
            name = e.getName();

            if (name.equals("AttractionType")) {
                s.attractionType = Integer.parseInt(e.getContent());
            } else if (name.equals("PosX")) {
                s.posX = Integer.parseInt(e.getContent());
            } else if (name.equals("PosY")) {
                s.posY = Integer.parseInt(e.getContent());
            } else if (name.equals("SlotId")) {
                s.slotId = Integer.parseInt(e.getContent());
            } else if (name.equals("ItemType")) {
                s.itemType = Integer.parseInt(e.getContent());
            } else if (name.equals("DefaultTypeId")) {
                s.defaultTypeId = Integer.parseInt(e.getContent());
            } else if (name.equals("DefaultFeatureId")) {
                s.defaultFeatureId = Integer.parseInt(e.getContent());
            }
        }

        return s;
    }
}
