/*
 * Builds a ResourceCosts array from a list of XML elements, one entry per element with a slot id
 * and three costs read from integer child tags. The collecting array starts at ten slots, doubles
 * whenever it fills, and is trimmed to the number of elements at the end. A null parser gives an
 * empty array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class SlotCostParser
{
    public static ResourceCosts[] parseSlotCosts(XmlParser parser)
    {
        ResourceCosts[] costs = null;
        
        if (parser == null)
            costs = new ResourceCosts[0];
        else
        {
            costs = new ResourceCosts[10];
            
            int index = 0;
    
            while (parser.next())
            {
                if (index == costs.length)
                {
                    // Doubling from ten means 35 entries end in a 40-slot array before trimming.
                    ResourceCosts[] newCosts = new ResourceCosts[2 * costs.length];
        
                    for (int i = 0; i < costs.length; i++)
                        newCosts[i] = costs[i];
        
                    costs = newCosts;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // Elements without a child reader leave a null entry.
                if (current == null)
                    costs[idx] = null;
                else
                {
                    costs[idx] = new ResourceCosts();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // Tag names are case-sensitive; unknown tags are ignored, and a
                        // non-integer value throws NumberFormatException out of the method.
                        if (tagName.equals("SlotId"))
                            costs[idx].slotId = Integer.parseInt(current.getContent());
                        else if (tagName.equals("CrownCost"))
                            costs[idx].crownCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RubyCost"))
                            costs[idx].rubyCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SapphireCost"))
                            costs[idx].sapphireCost = Integer.parseInt(current.getContent());
                    }
                }
            }
    
            // The copy drops unused slots, so 35 entries come back as a 35-element array.
            if (index < costs.length)
            {
                ResourceCosts[] newCosts = new ResourceCosts[index];
        
                for (int i = 0; i < index; i++)
                    newCosts[i] = costs[i];
        
                costs = newCosts;
            }
        }
        
        return costs;
    }
}
