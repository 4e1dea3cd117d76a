/*
 * Collects guest data from a MarkupParser into IntLongRecord objects, two int fields and one long
 * per guest. parseGuests loops over the outer parser's children and parseGuest reads each child's
 * tags into one record, with the array grown and trimmed around that loop.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class GuestParser {

    static public IntLongRecord[] parseGuests(MarkupParser parser) {
        IntLongRecord[] gl;
        int index;

        if (parser == null) {
            return new IntLongRecord[0];
        }

        index = 0;
        gl = new IntLongRecord[10];

        // Records keep the order the parser yields them; no sorting or de-duplication happens.
        while (parser.parseNext()) {
            // grow array if needed
            if (index == gl.length) {
                IntLongRecord[] tmp = new IntLongRecord[gl.length * 2];
                for (int i = 0; i < gl.length; i++)
                    tmp[i] = gl[i];
                gl = tmp;
            }

            gl[index++] = parseGuest(parser.getChild());
        }

        // trim array to actual size
        if (index < gl.length) {
            IntLongRecord[] tmp = new IntLongRecord[index];
            for (int i = 0; i < index; i++)
                tmp[i] = gl[i];
            gl = tmp;
        }

        return gl;
    }

    private static IntLongRecord parseGuest(MarkupParser e) {
        IntLongRecord g;
        String name;

        if (e == null) {
            return null;
        }

        g = new IntLongRecord();

        while (e.parseNext()) {
            name = e.getName();
            if (name.equals("GuestId")) {
                g.level = Integer.parseInt(e.getContent());
            } else if (name.equals("GuestType")) {
                g.score = Integer.parseInt(e.getContent());
            } else if (name.equals("FinishTime")) {
                // FinishTime goes to a long field, so values up to Long.MAX_VALUE parse.
                g.timestamp = Long.parseLong(e.getContent());
            }
        }

        return g;
    }
}
