/*
 * Reads a list of XML elements into FloorInfo objects, one per element, setting an id and three
 * costs from integer child tags plus an isNew flag. A ten-slot array grows by doubling as elements
 * arrive and is trimmed to the exact count at the end. A null parser gives an empty array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class UnlockOfferParser
{
    public static FloorInfo[] parseUnlockOffers(XmlParser parser)
    {
        FloorInfo[] offers = null;
        
        if (parser == null)
            offers = new FloorInfo[0];
        else
        {
            offers = new FloorInfo[10];
            
            int index = 0;
    
            while (parser.next())
            {
                if (index == offers.length)
                {
                    // Doubling keeps index valid: the eleventh offer grows storage from 10 to 20
                    // slots.
                    FloorInfo[] newOffers = new FloorInfo[2 * offers.length];
        
                    for (int i = 0; i < offers.length; i++)
                        newOffers[i] = offers[i];
        
                    offers = newOffers;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // An offer with no child reader is kept as a null slot.
                if (current == null)
                    offers[idx] = null;
                else
                {
                    offers[idx] = new FloorInfo();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // "UID" and "isNew" must match exactly in case. Non-integer text in an
                        // integer tag throws NumberFormatException; the flag is true for "true" in
                        // any casing and false otherwise.
                        if (tagName.equals("UID"))
                            offers[idx].uid = Integer.parseInt(current.getContent());
                        else if (tagName.equals("CrownCost"))
                            offers[idx].crownCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RubyCost"))
                            offers[idx].rubyCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SapphireCost"))
                            offers[idx].sapphireCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("isNew"))
                            offers[idx].isNew = "true".equals(current.getContent().toLowerCase());
                    }
                }
            }
    
            // Removes unused capacity, so 11 offers return an 11-element array.
            if (index < offers.length)
            {
                FloorInfo[] newOffers = new FloorInfo[index];
        
                for (int i = 0; i < index; i++)
                    newOffers[i] = offers[i];
        
                offers = newOffers;
            }
        }
        
        return offers;
    }
}
