/*
 * Reads a sequence of sibling elements into a Prize array with one slot per element, copying
 * UserId, FloorNr, CookId, FinishTime and BuildingId into the Prize fields id, amount, extra,
 * expires and kind. Storage starts at ten slots, doubles when full and is cut to the exact count
 * once the parser runs out.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class CookListParser {
    public static Prize[] parseCooks(MarkupParser parser) {
        Prize[] r;
        if (parser == null) {
            // A null parser yields an empty array, never null.
            r = new Prize[0];
        } else {
            r = new Prize[10];
            int count = 0;
            while (parser.parseNext()) {
                // The buffer doubles when full: the eleventh element turns 10 slots into 20, and
                // the twenty-first turns 20 into 40.
                if (count == r.length) {
                    Prize[] t = new Prize[r.length * 2];
                    for (int i = 0; i < r.length; i++) {
                        t[i] = r[i];
                    }
                    r = t;
                }
                MarkupParser pp = parser.getChild();
                Prize rr = null;
                // An element without children still takes a slot, holding null.
                if (pp != null) {
                    rr = new Prize();
                    while (pp.parseNext()) {
                        final String name = pp.getName();
                        if (name.equals("UserId")) {
                            // Non-numeric content throws NumberFormatException out of this method,
                            // and unknown names are skipped.
                            rr.id = Integer.parseInt(pp.getContent());
                        } else if (name.equals("FloorNr")) {
                            rr.amount = Integer.parseInt(pp.getContent());
                        } else if (name.equals("CookId")) {
                            rr.extra = Integer.parseInt(pp.getContent());
                        } else if (name.equals("FinishTime")) {
                            rr.expires = Long.parseLong(pp.getContent());
                        } else if (name.equals("BuildingId")) {
                            rr.kind = Short.parseShort(pp.getContent());
                        }
                    }
                }
                r[count++] = rr;
            }
            // Trimming makes the length equal count, so 3 elements give a length-3 array, while
            // exactly 10 or 20 keep the buffer.
            if (count < r.length) {
                Prize[] t = new Prize[count];
                for (int i = 0; i < count; i++) {
                    t[i] = r[i];
                }
                r = t;
            }
        }
        return r;
    }
}
