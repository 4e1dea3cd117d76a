/*
 * Converts a list of XML elements into AttractionStats objects, one per element, taking id, costs,
 * build time and score from integer child tags. The working array starts at ten slots, doubles
 * when it fills, and is trimmed to the count read before it is returned. A null parser gives an
 * empty array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class LotParser
{
    public static AttractionStats[] parseLots(XmlParser parser)
    {
        AttractionStats[] lots = null;
        
        if (parser == null)
            lots = new AttractionStats[0];
        else
        {
            lots = new AttractionStats[10];
            
            int index = 0;
    
            while (parser.next())
            {
                if (index == lots.length)
                {
                    // Doubling keeps the number of copies low: 50 records need resizes at 10, 20
                    // and 40, ending with 80 slots.
                    AttractionStats[] newLots = new AttractionStats[2 * lots.length];
        
                    for (int i = 0; i < lots.length; i++)
                        newLots[i] = lots[i];
        
                    lots = newLots;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // A missing child reader leaves a null entry in the result.
                if (current == null)
                    lots[idx] = null;
                else
                {
                    lots[idx] = new AttractionStats();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // Names must match exactly, including case; any integer tag holding
                        // non-numeric text throws NumberFormatException out of the method.
                        if (tagName.equals("LotId"))
                            lots[idx].lotId = Integer.parseInt(current.getContent());
                        else if (tagName.equals("CrownCost"))
                            lots[idx].crownCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RubyCost"))
                            lots[idx].rubyCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SapphireCost"))
                            lots[idx].sapphireCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("BuildTime"))
                            lots[idx].buildTime = Integer.parseInt(current.getContent());
                        else if (tagName.equals("Score"))
                            lots[idx].score = Integer.parseInt(current.getContent());
                    }
                }
            }
    
            // With 50 records the 80-slot array is copied down to 50; zero records produce a
            // zero-length array.
            if (index < lots.length)
            {
                AttractionStats[] newLots = new AttractionStats[index];
        
                for (int i = 0; i < index; i++)
                    newLots[i] = lots[i];
        
                lots = newLots;
            }
        }
        
        return lots;
    }
}
