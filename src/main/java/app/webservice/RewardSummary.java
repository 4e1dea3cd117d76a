/*
 * Reads reward totals and two nested lists from sibling markup elements. Totals are parsed as
 * ints, while RewardGivers and Rewards pass their child parser to SubRecordDefParser and
 * RewardDefParser. An array whose element never appears stays null.
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class RewardSummary{

    public int totalCrowns;

    public int totalRubies;

    public int totalSapphires;

    public UserProfile[] rewardGivers;

    public RewardItem2[] rewards;

    public static RewardSummary fromXml(final MarkupParser xmlParser){
        if(xmlParser == null){
            return null;
        }
        final RewardSummary ret = new RewardSummary();
        while(xmlParser.parseNext()){
            final String name = xmlParser.getName();
            if(name.equals("TotalRewardCrowns")){
                ret.totalCrowns = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("TotalRewardRubys")){
                ret.totalRubies = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("TotalRewardSapphires")){
                ret.totalSapphires = Integer.parseInt(xmlParser.getContent());
            } else if(name.equals("RewardGivers")){
                ret.rewardGivers = SubRecordDefParser.parseSubRecordDefs(xmlParser.getChild());
            } else if(name.equals("Rewards")){
                ret.rewards = RewardDefParser.parseRewardDefs(xmlParser.getChild());
            }

        }

        return ret;
    }
}
