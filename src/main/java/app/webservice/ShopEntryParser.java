/*
 * Reads shop entries from a MarkupParser into EllaTecShopItem objects holding type, shop type,
 * feature id, costs, unlock level, payout time, payouts and a new flag. parseShopEntries steps the
 * outer parser and gathers one item per child in an array that doubles from 10 slots and is
 * trimmed at the end, and parseShopEntry maps a child's tags to item fields.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ShopEntryParser {

    static public EllaTecShopItem[] parseShopEntries(MarkupParser parser) {
        EllaTecShopItem[] ss;
        int index;

        if (parser == null) {
            return new EllaTecShopItem[0];
        }

        index = 0;
        ss = new EllaTecShopItem[10];

        while (parser.parseNext()) {
            // grow array if needed
            if (index == ss.length) {
                // Doubling keeps copies rare: reaching 100 entries copies at 10, 20, 40 and 80
                // items, then the trim shrinks 160 slots to 100.
                EllaTecShopItem[] tmp = new EllaTecShopItem[ss.length * 2];
                for (int i = 0; i < ss.length; i++)
                    tmp[i] = ss[i];
                ss = tmp;
            }

            ss[index++] = parseShopEntry(parser.getChild());
        }

        // trim array to actual size
        if (index < ss.length) {
            EllaTecShopItem[] tmp = new EllaTecShopItem[index];
            for (int i = 0; i < index; i++)
                tmp[i] = ss[i];
            ss = tmp;
        }

        return ss;
    }

    private static EllaTecShopItem parseShopEntry(MarkupParser e) {
        EllaTecShopItem s;
        String name;

        if (e == null) {
            return null;
        }

        s = new EllaTecShopItem();

        // getName and getContent are read only after a successful parseNext, never before the
        // first step.
        while (e.parseNext()) {
            name = e.getName();
            if (name.equals("Type")) {
                s.type = Integer.parseInt(e.getContent());
            } else if (name.equals("ShopType")) {
                s.shopType = Integer.parseInt(e.getContent());
            } else if (name.equals("FeatureId")) {
                s.featureId = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownCost")) {
                s.crownCost = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyCost")) {
                s.rubyCost = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphireCost")) {
                s.sapphireCost = Integer.parseInt(e.getContent());
            } else if (name.equals("UnlockLevel")) {
                s.unlockLevel = Integer.parseInt(e.getContent());
            } else if (name.equals("PayoutTime")) {
                // PayoutTime is read as an int, so values above 2147483647 throw
                // NumberFormatException.
                s.payoutTime = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownPayout")) {
                s.crownPayout = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyPayout")) {
                s.rubyPayout = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphirePayout")) {
                s.sapphirePayout = Integer.parseInt(e.getContent());
            } else if (name.equals("isNew")) {
                // Case-insensitive match: "True" sets isNew, while any other text sets it false.
                s.isNew = "true".equals(e.getContent().toLowerCase());
            }
        }

        return s;
    }
}
