/*
 * Builds an AnimalData array from a list of XML elements, one entry for each step that
 * parser.next() reports. The outer loop grows a working array by doubling, the inner loop maps the
 * known child tag names of one record onto its fields, and a final copy trims the array to the
 * number of records read. A null parser gives an empty array, never null.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class AttractionParser
{
	public static AnimalData[] parseAttractions(XmlParser parser)
	{
		AnimalData[] animals = null;
        
        if (parser == null)
            animals = new AnimalData[0];
        else
        {
            // Starts with room for ten records and doubles only when full, so 25 records pass
            // through sizes 10, 20 and 40.
            animals = new AnimalData[10];
            
            int index = 0;
    
            while (parser.next())
            {
                if (index == animals.length)
                {
                    AnimalData[] newAnimals = new AnimalData[2 * animals.length];
        
                    for (int i = 0; i < animals.length; i++)
                        newAnimals[i] = animals[i];
        
                    animals = newAnimals;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // A record without a child reader keeps a null slot, so the returned array can
                // contain null entries that callers must check.
                if (current == null)
                    animals[idx] = null;
                else
                {
                    animals[idx] = new AnimalData();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // Matching is exact and case-sensitive: unknown tags are skipped, a
                        // repeated tag overwrites the earlier value, and non-integer content makes
                        // Integer.parseInt throw NumberFormatException, which ends the whole
                        // parse.
                        if (tagName.equals("Type"))
                            animals[idx].type = Integer.parseInt(current.getContent());
                        else if (tagName.equals("FeatureId"))
                            animals[idx].featureId = Integer.parseInt(current.getContent());
                        else if (tagName.equals("CrownCost"))
                            animals[idx].crownCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RubyCost"))
                            animals[idx].rubyCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SapphireCost"))
                            animals[idx].sapphireCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("BuildTime"))
                            animals[idx].buildTime = Integer.parseInt(current.getContent());
                        else if (tagName.equals("Adult"))
                            animals[idx].isAdult = "true".equals(current.getContent().toLowerCase());
                        else if (tagName.equals("AttractionType"))
                            animals[idx].attractionType = Integer.parseInt(current.getContent());
                        else if (tagName.equals("CrownPayout"))
                            animals[idx].crownPayout = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RubyPayout"))
                            animals[idx].rubyPayout = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SapphirePayout"))
                            animals[idx].sapphirePayout = Integer.parseInt(current.getContent());
                    }
                }
            }
    
            // Trims to the count read: 25 records copy the 40-slot array into 25 slots, zero
            // records give an empty array, and exactly 10 or 20 records need no copy.
            if (index < animals.length)
            {
                AnimalData[] newAnimals = new AnimalData[index];
        
                for (int i = 0; i < index; i++)
                    newAnimals[i] = animals[i];
        
                animals = newAnimals;
            }
        }
        
        return animals;
	}
}
