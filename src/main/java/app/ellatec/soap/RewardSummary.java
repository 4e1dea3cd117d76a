/*
 * Parses a reward summary. The three totals come from element text as ints, while RewardGivers and
 * Rewards each hand the element's child parser to NestedRecordParser and RewardParser.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class RewardSummary {
    public Reward[] rewards;
    public UserProfile[] rewardGivers;
    public int totalCrowns;
    public int totalRubies;
    public int totalSapphires;

    public static RewardSummary parse(XmlParser parser) {
        // Null input gives null; tags missing from the reply leave the arrays null and the totals
        // 0.
        if (parser == null) return null;
        var summary = new RewardSummary();
        while (parser.next()) {
            var tag = parser.getTagName();
            if (tag.equals("TotalRewardCrowns")) summary.totalCrowns = Integer.parseInt(parser.getContent());
            else if (tag.equals("TotalRewardRubys")) summary.totalRubies = Integer.parseInt(parser.getContent());
            else if (tag.equals("TotalRewardSapphires")) summary.totalSapphires = Integer.parseInt(parser.getContent());
            else if (tag.equals("RewardGivers")) summary.rewardGivers = NestedRecordParser.parseNestedRecords(parser.getChild());
            else if (tag.equals("Rewards")) summary.rewards = RewardParser.parseRewards(parser.getChild());
        }
        return summary;
    }
}
