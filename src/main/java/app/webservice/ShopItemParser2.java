/*
 * Reads shop item elements from a MarkupParser into CountersRecord objects with seven int
 * counters. parseShopItems iterates the outer parser and collects one record per child, growing
 * and trimming the array, and parseShopItem fills counters from one child's tags.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ShopItemParser2 {

    static public CountersRecord[] parseShopItems(MarkupParser parser) {
        CountersRecord[] si;
        int index;

        // Null in, empty array out, with no exception.
        if (parser == null) {
            return new CountersRecord[0];
        }

        index = 0;
        si = new CountersRecord[10];

        while (parser.parseNext()) {
            // grow array if needed
            if (index == si.length) {
                CountersRecord[] tmp = new CountersRecord[si.length * 2];
                for (int i = 0; i < si.length; i++)
                    tmp[i] = si[i];
                si = tmp;
            }

            // The record from parseShopItem is stored even when null, keeping positions aligned
            // with the children read.
            si[index++] = parseShopItem(parser.getChild());
        }

        // trim array to actual size
        if (index < si.length) {
            CountersRecord[] tmp = new CountersRecord[index];
            for (int i = 0; i < index; i++)
                tmp[i] = si[i];
            si = tmp;
        }

        return si;
    }

    private static CountersRecord parseShopItem(MarkupParser e) {
        CountersRecord c;
        String name;

        if (e == null) {
            return null;
        }

        c = new CountersRecord();

        while (e.parseNext()) {
            name = e.getName();

            // Each recognised tag sets exactly one counter: Type fills count1 and the next six
            // tags fill count2 to count7 in branch order; a record missing PayoutTime keeps count6
            // as constructed.
            if (name.equals("Type")) {
                c.count1 = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownCost")) {
                c.count2 = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyCost")) {
                c.count3 = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphireCost")) {
                c.count4 = Integer.parseInt(e.getContent());
            } else if (name.equals("BuildTime")) {
                c.count5 = Integer.parseInt(e.getContent());
            } else if (name.equals("PayoutTime")) {
                c.count6 = Integer.parseInt(e.getContent());
            } else if (name.equals("UnlockLevel")) {
                c.count7 = Integer.parseInt(e.getContent());
            }
        }

        return c;
    }
}
