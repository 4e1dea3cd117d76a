/*
 * Parses a list of XML elements into CostInfo objects, one per element, reading position, slot id,
 * item type and two default ids from integer child tags. Each element fills the next slot of an
 * array that starts at ten and doubles when full; the array is trimmed to the element count before
 * returning. A null parser yields a zero-length array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class SlotPlacementParser
{
    public static CostInfo[] parseSlotPlacements(XmlParser parser)
    {
        CostInfo[] placements = null;
        
        if (parser == null)
            placements = new CostInfo[0];
        else
        {
            placements = new CostInfo[10];
            
            int index = 0;
    
            while (parser.next())
            {
                // Growth is checked before every store, so 12 elements cause one resize from 10
                // slots to 20.
                if (index == placements.length)
                {
                    CostInfo[] newPlacements = new CostInfo[2 * placements.length];
        
                    for (int i = 0; i < placements.length; i++)
                        newPlacements[i] = placements[i];
        
                    placements = newPlacements;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // A null child reader gives a null entry, keeping later entries at the same
                // positions as their elements.
                if (current == null)
                    placements[idx] = null;
                else
                {
                    placements[idx] = new CostInfo();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // The six integer tags are matched exactly; any other tag is ignored, a
                        // repeated tag keeps its last value, and non-numeric text makes
                        // Integer.parseInt throw NumberFormatException.
                        if (tagName.equals("PosX"))
                            placements[idx].posX = Integer.parseInt(current.getContent());
                        else if (tagName.equals("PosY"))
                            placements[idx].posY = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SlotId"))
                            placements[idx].slotId = Integer.parseInt(current.getContent());
                        else if (tagName.equals("ItemType"))
                            placements[idx].itemType = Integer.parseInt(current.getContent());
                        else if (tagName.equals("DefaultTypeId"))
                            placements[idx].defaultTypeId = Integer.parseInt(current.getContent());
                        else if (tagName.equals("DefaultFeatureId"))
                            placements[idx].defaultFeatureId = Integer.parseInt(current.getContent());
                    }
                }
            }
    
            // With 12 elements the 20-slot array is copied into 12 slots; with none, an empty
            // array is returned.
            if (index < placements.length)
            {
                CostInfo[] newPlacements = new CostInfo[index];
        
                for (int i = 0; i < index; i++)
                    newPlacements[i] = placements[i];
        
                placements = newPlacements;
            }
        }
        
        return placements;
    }
}
