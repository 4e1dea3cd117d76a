/*
 * Parses a list of XML elements into ZooDecorParams objects, one per element, setting type, three
 * costs, build time, payout time and unlock level from integer child tags. Elements are gathered
 * into a ten-slot array that doubles when full, each element's children are matched by tag name,
 * and the array is finally trimmed to the number of elements. A null parser returns an empty
 * array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class PayoutParser
{
    public static ZooDecorParams[] parsePayouts(XmlParser parser)
    {
        ZooDecorParams[] decors = null;
        
        if (parser == null)
            decors = new ZooDecorParams[0];
        else
        {
            decors = new ZooDecorParams[10];
            
            int index = 0;
    
            while (parser.next())
            {
                // Resizing before the write keeps index inside the array; the thirty-first
                // element, for example, grows 20 slots to 40.
                if (index == decors.length)
                {
                    ZooDecorParams[] newDecors = new ZooDecorParams[2 * decors.length];
        
                    for (int i = 0; i < decors.length; i++)
                        newDecors[i] = decors[i];
        
                    decors = newDecors;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // No child reader means the entry stays null, so the returned array may hold
                // nulls.
                if (current == null)
                    decors[idx] = null;
                else
                {
                    decors[idx] = new ZooDecorParams();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // The "Type" tag sets the decorType field. Unknown tags are passed over,
                        // repeats overwrite, and non-integer content throws NumberFormatException
                        // from Integer.parseInt.
                        if (tagName.equals("Type"))
                            decors[idx].decorType = Integer.parseInt(current.getContent());
                        else if (tagName.equals("CrownCost"))
                            decors[idx].crownCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RubyCost"))
                            decors[idx].rubyCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SapphireCost"))
                            decors[idx].sapphireCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("BuildTime"))
                            decors[idx].buildTime = Integer.parseInt(current.getContent());
                        else if (tagName.equals("PayoutTime"))
                            decors[idx].payoutTime = Integer.parseInt(current.getContent());
                        else if (tagName.equals("UnlockLevel"))
                            decors[idx].unlockLevel = Integer.parseInt(current.getContent());
                    }
                }
            }
    
            // Copies into an array sized to the count read, so callers never see trailing null
            // slots from unused capacity.
            if (index < decors.length)
            {
                ZooDecorParams[] newDecors = new ZooDecorParams[index];
        
                for (int i = 0; i < index; i++)
                    newDecors[i] = decors[i];
        
                decors = newDecors;
            }
        }
        
        return decors;
    }
}
