/*
 * Holds a player's status reply and builds it from XML. parse reads each element the parser steps
 * to, matches its tag by exact, case-sensitive name and stores the parsed text in the matching
 * field. Servertime and FinishTime are read as long and the rest as int; unknown tags are ignored
 * and absent ones leave 0.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class PlayerStatus {
    public long serverTime;
    public int status;
    public long finishTime;
    public int rubies;
    public int crowns;
    public int sapphires;
    public int score;
    public int numLikes;
    public int skipPrice;

    public static PlayerStatus parse(XmlParser parser) {
        // A null parser gives null rather than an empty status, so callers that store the result
        // may hold null.
        if (parser == null) return null;
        var status = new PlayerStatus();
        while (parser.next()) {
            var tag = parser.getTagName();
            if (tag.equals("Servertime")) status.serverTime = Long.parseLong(parser.getContent());
            else if (tag.equals("Status")) status.status = Integer.parseInt(parser.getContent());
            else if (tag.equals("FinishTime")) status.finishTime = Long.parseLong(parser.getContent());
            else if (tag.equals("CurrentRubies")) status.rubies = Integer.parseInt(parser.getContent());
            else if (tag.equals("CurrentCrowns")) status.crowns = Integer.parseInt(parser.getContent());
            else if (tag.equals("CurrentSapphires")) status.sapphires = Integer.parseInt(parser.getContent());
            else if (tag.equals("CurrentScore")) status.score = Integer.parseInt(parser.getContent());
            else if (tag.equals("CurrentNumLikes")) status.numLikes = Integer.parseInt(parser.getContent());
            else if (tag.equals("SkipPrice")) status.skipPrice = Integer.parseInt(parser.getContent());
        }
        return status;
    }
}
