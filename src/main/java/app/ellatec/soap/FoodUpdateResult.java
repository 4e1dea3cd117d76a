/*
 * Parses a food update reply: plateNr and servingsLeft come from IntArrayParser.parseIntArray on
 * the element's child parser, and the three payouts come from element text as ints. Unmatched tags
 * are skipped, and fields whose tags never appear keep their defaults: null for the arrays and 0
 * for the payouts.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class FoodUpdateResult {
    public int[] plateNr;
    public int[] servingsLeft;
    public int crownPayout;
    public int rubyPayout;
    public int sapphirePayout;

    public static FoodUpdateResult parse(XmlParser parser) {
        if (parser == null) return null;
        var result = new FoodUpdateResult();
        while (parser.next()) {
            var tag = parser.getTagName();
            if (tag.equals("plateNr")) result.plateNr = IntArrayParser.parseIntArray(parser.getChild());
            else if (tag.equals("servingsLeft")) result.servingsLeft = IntArrayParser.parseIntArray(parser.getChild());
            else if (tag.equals("CrownPayout")) result.crownPayout = Integer.parseInt(parser.getContent());
            else if (tag.equals("RubyPayout")) result.rubyPayout = Integer.parseInt(parser.getContent());
            else if (tag.equals("SapphirePayout")) result.sapphirePayout = Integer.parseInt(parser.getContent());
        }
        return result;
    }
}
