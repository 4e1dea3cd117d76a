/*
 * Turns a list of XML elements into Reward objects, one per element, filling an action count,
 * three reward amounts, an item type, an item feature and a reason id from integer child tags. A
 * ten-slot array grows by doubling as elements arrive, and a final copy trims it to the number
 * read. A null parser yields an empty array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class RewardParser
{
    public static Reward[] parseRewards(XmlParser parser)
    {
        Reward[] rewards = null;
        
        if (parser == null)
            rewards = new Reward[0];
        else
        {
            rewards = new Reward[10];
            
            int index = 0;
    
            while (parser.next())
            {
                if (index == rewards.length)
                {
                    // Each resize copies every filled slot; 21 rewards copy 10 and then 20 entries
                    // before the last is stored.
                    Reward[] newRewards = new Reward[2 * rewards.length];
        
                    for (int i = 0; i < rewards.length; i++)
                        newRewards[i] = rewards[i];
        
                    rewards = newRewards;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // When getChild returns null the reward slot is left null rather than skipped, so
                // array positions still match element order.
                if (current == null)
                    rewards[idx] = null;
                else
                {
                    rewards[idx] = new Reward();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // All seven tags are parsed as int, so a missing or non-numeric value in
                        // any one of them throws NumberFormatException and aborts the whole list;
                        // tags not listed here are ignored.
                        if (tagName.equals("NrOfRewardedActions"))
                            rewards[idx].nrOfRewardedActions = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RewardCrowns"))
                            rewards[idx].rewardCrowns = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RewardRubies"))
                            rewards[idx].rewardRubies = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RewardSapphires"))
                            rewards[idx].rewardSapphires = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RewardItemTypeId"))
                            rewards[idx].rewardItemTypeId = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RewardItemFeatureId"))
                            rewards[idx].rewardItemFeatureId = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RewardReasonId"))
                            rewards[idx].rewardReasonId = Integer.parseInt(current.getContent());
                    }
                }
            }
    
            // Trims the unused capacity, turning a 20-slot array holding 13 rewards into a 13-slot
            // array.
            if (index < rewards.length)
            {
                Reward[] newRewards = new Reward[index];
        
                for (int i = 0; i < index; i++)
                    newRewards[i] = rewards[i];
        
                rewards = newRewards;
            }
        }
        
        return rewards;
    }
}
