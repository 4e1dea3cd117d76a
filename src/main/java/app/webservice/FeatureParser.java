/*
 * Converts feature elements from a MarkupParser into StaticItem objects. parseFeatures drives the
 * outer parser and gathers one StaticItem per child into a doubling array trimmed to size, and
 * parseFeature maps each recognised child tag onto a StaticItem field.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class FeatureParser {

    static public StaticItem[] parseFeatures(MarkupParser parser) {
        StaticItem[] fl;
        int index;

        if (parser == null) {
            return new StaticItem[0];
        }

        index = 0;
        fl = new StaticItem[10];

        // Each true result from parseNext adds exactly one slot, so the final length equals the
        // number of times it returned true.
        while (parser.parseNext()) {
            // grow array if needed
            if (index == fl.length) {
                StaticItem[] tmp = new StaticItem[fl.length * 2];
                for (int i = 0; i < fl.length; i++)
                    tmp[i] = fl[i];
                fl = tmp;
            }

            fl[index++] = parseFeature(parser.getChild());
        }

        // trim array to actual size
        if (index < fl.length) {
            StaticItem[] tmp = new StaticItem[index];
            for (int i = 0; i < index; i++)
                tmp[i] = fl[i];
            fl = tmp;
        }

        return fl;
    }

    private static StaticItem parseFeature(MarkupParser e) {
        StaticItem f;
        String name;

        if (e == null) {
            return null;
        }

        f = new StaticItem();

        // Tag names are compared case-sensitively with equals, so "isNew" must match exactly,
        // while its value is matched case-insensitively.
        while (e.parseNext()) {
            name = e.getName();
            if (name.equals("Type")) {
                // Each numeric tag goes through Integer.parseInt, so "12" works but "12.5" or
                // "abc" throws NumberFormatException.
                f.id = Integer.parseInt(e.getContent());
            } else if (name.equals("FeatureId")) {
                f.cost = Integer.parseInt(e.getContent());
            } else if (name.equals("CrownCost")) {
                f.cookTime = Integer.parseInt(e.getContent());
            } else if (name.equals("RubyCost")) {
                f.level = Integer.parseInt(e.getContent());
            } else if (name.equals("SapphireCost")) {
                f.price = Integer.parseInt(e.getContent());
            } else if (name.equals("BuildTime")) {
                f.amount = Integer.parseInt(e.getContent());
            } else if (name.equals("UnlockLevel")) {
                f.rate = Integer.parseInt(e.getContent());
            } else if (name.equals("isNew")) {
                f.isNew = "true".equals(e.getContent().toLowerCase());
            }
        }

        return f;
    }
}
