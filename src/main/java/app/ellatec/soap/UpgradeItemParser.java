/*
 * Converts a list of XML elements into ZooCounters objects, one per element, filling six integer
 * fields and an isNew flag from child tags. Elements go into an array that starts at ten slots and
 * doubles when it fills, and the array is cut to the element count before it is returned. A null
 * parser yields an empty array rather than null.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class UpgradeItemParser
{
    public static ZooCounters[] parseUpgradeItems(XmlParser parser)
    {
        ZooCounters[] counters = null;
        
        if (parser == null)
            counters = new ZooCounters[0];
        else
        {
            counters = new ZooCounters[10];
            
            int index = 0;
    
            while (parser.next())
            {
                if (index == counters.length)
                {
                    // The old contents are copied into a twice-larger array, so 41 elements pass
                    // through sizes 10, 20, 40 and 80.
                    ZooCounters[] newCounters = new ZooCounters[2 * counters.length];
        
                    for (int i = 0; i < counters.length; i++)
                        newCounters[i] = counters[i];
        
                    counters = newCounters;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // When there is no child reader the entry stays null, so callers must allow null
                // elements.
                if (current == null)
                    counters[idx] = null;
                else
                {
                    counters[idx] = new ZooCounters();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // Only these exact, case-sensitive tag names are read; others are skipped,
                        // and a repeated tag overwrites the earlier value. An integer tag with
                        // non-numeric content makes Integer.parseInt throw NumberFormatException,
                        // so no partial array is returned.
                        if (tagName.equals("Type"))
                            counters[idx].type = Integer.parseInt(current.getContent());
                        else if (tagName.equals("FeatureId"))
                            counters[idx].featureId = Integer.parseInt(current.getContent());
                        else if (tagName.equals("CrownCost"))
                            counters[idx].crownCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RubyCost"))
                            counters[idx].rubyCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SapphireCost"))
                            counters[idx].sapphireCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("BuildTime"))
                            counters[idx].buildTime = Integer.parseInt(current.getContent());
                        else if (tagName.equals("UnlockLevel"))
                            counters[idx].unlockLevel = Integer.parseInt(current.getContent());
                        else if (tagName.equals("isNew"))
                            counters[idx].isNew = "true".equals(current.getContent().toLowerCase());
                    }
                }
            }
    
            // Trimming 80 slots down to 41 for the example above; an exact fit such as 40 elements
            // is returned without copying.
            if (index < counters.length)
            {
                ZooCounters[] newCounters = new ZooCounters[index];
        
                for (int i = 0; i < index; i++)
                    newCounters[i] = counters[i];
        
                counters = newCounters;
            }
        }
        
        return counters;
    }
}
