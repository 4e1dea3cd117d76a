/*
 * Reads slot elements from a MarkupParser into EllaTecNest objects, each holding a slot id and
 * three costs. parseSlots walks the outer parser and collects one object per child in a doubling
 * array trimmed at the end, and parseSlot reads one child's tags.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class SlotParser2 {

    static public EllaTecNest[] parseSlots(MarkupParser parser) {
        EllaTecNest[] sl;
        int index;

        if (parser == null) {
            return new EllaTecNest[0];
        }

        index = 0;
        sl = new EllaTecNest[10];

        // An outer parser with no children returns a zero-length array after the trim.
        while (parser.parseNext()) {
            // grow array if needed
            if (index == sl.length) {
                EllaTecNest[] tmp = new EllaTecNest[sl.length * 2];
                for (int i = 0; i < sl.length; i++)
                    tmp[i] = sl[i];
                sl = tmp;
            }

            sl[index++] = parseSlot(parser.getChild());
        }

        // trim array to actual size
        if (index < sl.length) {
            EllaTecNest[] tmp = new EllaTecNest[index];
            for (int i = 0; i < index; i++)
                tmp[i] = sl[i];
            sl = tmp;
        }

        return sl;
    }

    private static EllaTecNest parseSlot(MarkupParser e) {
        EllaTecNest s;
        String name;

        if (e == null) {
            return null;
        }

        s = new EllaTecNest();

        while (e.parseNext()) {
            name = e.getName();

            // Only SlotId and the three cost tags are read; text that is not a valid int throws
            // NumberFormatException out through parseSlots.
            if (name.equals("SlotId")) {
                s.slotId = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownCost")) {
                s.crownCost = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyCost")) {
                s.rubyCost = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphireCost")) {
                s.sapphireCost = Integer.parseInt(e.getContent());
            }
        }

        return s;
    }
}
