/*
 * Parses shop item elements from a MarkupParser into ShopEntry objects. parseItems walks the outer
 * parser, delegates each child to parseItem, and collects results in an array that starts at 10
 * slots, doubles on overflow and is shrunk to the filled count.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ItemParser {

    static public ShopEntry[] parseItems(MarkupParser parser) {
        ShopEntry[] ss;
        int index;

        if (parser == null) {
            return new ShopEntry[0];
        }

        index = 0;
        ss = new ShopEntry[10];

        while (parser.parseNext()) {
            // grow array if needed
            if (index == ss.length) {
                // Growth happens before the store, so index is a valid slot when written; with 10
                // items stored, the 11th triggers a copy into 20 slots.
                ShopEntry[] tmp = new ShopEntry[ss.length * 2];
                for (int i = 0; i < ss.length; i++)
                    tmp[i] = ss[i];
                ss = tmp;
            }

            ss[index++] = parseItem(parser.getChild());
        }

        // trim array to actual size
        if (index < ss.length) {
            ShopEntry[] tmp = new ShopEntry[index];
            for (int i = 0; i < index; i++)
                tmp[i] = ss[i];
            ss = tmp;
        }

        return ss;
    }

    private static ShopEntry parseItem(MarkupParser e) {
        ShopEntry s;
        String name;

        if (e == null) {
            return null;
        }

        s = new ShopEntry();

        // The loop runs until the child's parseNext returns false; tags other than the six tested
        // below are skipped.
        while (e.parseNext()) {
            name = e.getName();

            if (name.equals("Type")) {
                s.type = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownCost")) {
                s.crownCost = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyCost")) {
                s.rubyCost = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphireCost")) {
                s.sapphireCost = Integer.parseInt(e.getContent());
            } else if (name.equals("BuildTime")) {
                s.buildTime = Integer.parseInt(e.getContent());
            } else if (name.equals("UnlockLevel")) {
                s.unlockLevel = Integer.parseInt(e.getContent());
            }
        }

        return s;
    }
}
