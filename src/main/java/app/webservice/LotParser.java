/*
 * Reads lot elements from a MarkupParser into AttractionLot objects. parseLots handles iteration
 * and array sizing, while parseLot fills one AttractionLot from the tag and content pairs of a
 * single child parser, in whatever order the tags appear.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class LotParser {

    static public AttractionLot[] parseLots(MarkupParser parser) {
        AttractionLot[] pl;
        int index;

        if (parser == null) {
            return new AttractionLot[0];
        }

        index = 0;
        pl = new AttractionLot[10];

        // The child from getChild is read to its end by parseLot before the outer parser advances
        // again.
        while (parser.parseNext()) {
            // grow array if needed
            if (index == pl.length) {
                AttractionLot[] tmp = new AttractionLot[pl.length * 2];
                for (int i = 0; i < pl.length; i++)
                    tmp[i] = pl[i];
                pl = tmp;
            }

            pl[index++] = parseLot(parser.getChild());
        }

        // trim array to actual size
        if (index < pl.length) {
            AttractionLot[] tmp = new AttractionLot[index];
            for (int i = 0; i < index; i++)
                tmp[i] = pl[i];
            pl = tmp;
        }

        return pl;
    }

    private static AttractionLot parseLot(MarkupParser e) {
        AttractionLot p;
        String name;

        // A null child returns null instead of an empty lot, so callers must check entries before
        // use.
        if (e == null) {
            return null;
        }

        p = new AttractionLot();

        // Only the six tags tested below set fields; repeated tags overwrite, and absent tags
        // leave the field as constructed.
        while (e.parseNext()) {
            name = e.getName();
            if (name.equals("LotId")) {
                p.attractionId = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownCost")) {
                p.level = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyCost")) {
                p.capacity = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphireCost")) {
                p.posX = Integer.parseInt(e.getContent());
            } else if (name.equals("BuildTime")) {
                p.posY = Integer.parseInt(e.getContent());
            } else if (name.equals("Score")) {
                p.cost = Integer.parseInt(e.getContent());
            }
        }

        return p;
    }
}
