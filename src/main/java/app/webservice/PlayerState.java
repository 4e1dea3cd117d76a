/*
 * Builds a PlayerState from sibling markup elements. fromXml creates an empty instance, walks each
 * element with parseNext and copies the numeric content of recognised names into the matching
 * field. A field whose element is absent keeps Java's default of 0, and a null parser gives null
 * instead of an object.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class PlayerState{

    public int status;

    public long serverTime;

    public long finishTime;

    public int currentCrowns;

    public int currentRubies;

    public int currentSapphires;

    public int currentScore;

    public int currentNumLikes;

    public int skipPrice;

    public static PlayerState fromXml(final MarkupParser xmlParser){
        if(xmlParser == null){
            return null;
        }
        final PlayerState ret = new PlayerState();
        // Matching is exact and case-sensitive, so the element must be named Servertime with a
        // lower-case t. Unknown names are ignored, and a repeated name keeps its last value.
        while(xmlParser.parseNext()){
            final String name = xmlParser.getName();
            if(name.equals("Servertime")){
                // Times are parsed as long and the rest as int. Content that is not numeric or is
                // out of range throws NumberFormatException out of fromXml.
                ret.serverTime = Long.parseLong(xmlParser.getContent());
            } else if(name.equals("Status")){
                ret.status = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("FinishTime")){
                ret.finishTime = Long.parseLong(xmlParser.getContent());
            } else if(name.equals("CurrentRubies")){
                ret.currentRubies = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("CurrentCrowns")){
                ret.currentCrowns = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("CurrentSapphires")){
                ret.currentSapphires = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("CurrentScore")){
                ret.currentScore = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("CurrentNumLikes")){
                ret.currentNumLikes = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("SkipPrice")){
                ret.skipPrice = Integer.parseInt(xmlParser.getContent());
            }

        }

        return ret;
    }
}
