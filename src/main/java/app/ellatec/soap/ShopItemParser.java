/*
 * Reads a list of XML elements into ConcertData objects, one per element, taking six integer
 * fields from child tags plus an isNew flag. Elements are stored in an array that starts at ten
 * slots and doubles when full, then copied to an array of exact length. A null parser gives an
 * empty array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class ShopItemParser
{
    public static ConcertData[] parseShopItems(XmlParser parser)
    {
        ConcertData[] items = null;
        
        if (parser == null)
            items = new ConcertData[0];
        else
        {
            items = new ConcertData[10];
            
            int index = 0;
    
            while (parser.next())
            {
                // A full array is doubled before the next write: the eleventh item moves storage
                // from 10 slots to 20.
                if (index == items.length)
                {
                    ConcertData[] newItems = new ConcertData[2 * items.length];
        
                    for (int i = 0; i < items.length; i++)
                        newItems[i] = items[i];
        
                    items = newItems;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // Items without a child reader are stored as null.
                if (current == null)
                    items[idx] = null;
                else
                {
                    items[idx] = new ConcertData();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // Comparison is exact, so "isNew" must arrive with a lower-case first
                        // letter while the other tags start upper-case. Integer tags with
                        // non-numeric text throw NumberFormatException; unrecognised tags are
                        // ignored.
                        if (tagName.equals("Type"))
                            items[idx].type = Integer.parseInt(current.getContent());
                        else if (tagName.equals("FeatureId"))
                            items[idx].featureId = Integer.parseInt(current.getContent());
                        else if (tagName.equals("CrownCost"))
                            items[idx].crownCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RubyCost"))
                            items[idx].rubyCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SapphireCost"))
                            items[idx].sapphireCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("BuildTime"))
                            items[idx].buildTime = Integer.parseInt(current.getContent());
                        else if (tagName.equals("UnlockLevel"))
                            items[idx].unlockLevel = Integer.parseInt(current.getContent());
                        else if (tagName.equals("isNew"))
                            items[idx].isNew = "true".equals(current.getContent().toLowerCase());
                    }
                }
            }
    
            // Skipped when the count equals the capacity, as with exactly 10 items, since that
            // array already has the right length.
            if (index < items.length)
            {
                ConcertData[] newItems = new ConcertData[index];
        
                for (int i = 0; i < index; i++)
                    newItems[i] = items[i];
        
                items = newItems;
            }
        }
        
        return items;
    }
}
