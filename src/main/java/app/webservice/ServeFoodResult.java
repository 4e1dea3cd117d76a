/*
 * Parses payout totals and two int lists from sibling markup elements into a ServeFoodResult, and
 * returns null for a null parser. List elements are passed to IntArrayParser through their child
 * parser, payouts are read as ints, and any other name is skipped.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class ServeFoodResult{

    public int crownPayout;

    public int rubyPayout;

    public int sapphirePayout;

    public int[] plateNrs;

    public int[] servingsLeft;

    public static ServeFoodResult fromXml(final MarkupParser xmlParser){
        if(xmlParser == null){
            return null;
        }
        final ServeFoodResult ret = new ServeFoodResult();
        while(xmlParser.parseNext()){
            final String name = xmlParser.getName();
            // Matching is case-sensitive: the list names start lower-case while the payout names
            // start upper-case, and both must arrive exactly that way.
            if(name.equals("plateNr")){
                ret.plateNrs = IntArrayParser.parseInts(xmlParser.getChild());
            } else if(name.equals("servingsLeft")){
                ret.servingsLeft = IntArrayParser.parseInts(xmlParser.getChild());
            } else if(name.equals("CrownPayout")){
                ret.crownPayout = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("RubyPayout")){
                ret.rubyPayout = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("SapphirePayout")){
                ret.sapphirePayout = Integer.parseInt(xmlParser.getContent());
            }

        }

        return ret;
    }
}
