/*
 * Reads a sequence of XML elements into an AvatarTemplate array, filling one template per element
 * from its integer child tags. Records are collected into an array that starts at ten slots and
 * doubles whenever it fills. Each record's children are scanned in order and matched against
 * thirteen tag names. After the last element the array is cut down to the exact count. A null
 * parser yields a zero-length array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class AvatarTemplateParser
{
    public static AvatarTemplate[] parseAvatarTemplates(XmlParser parser)
    {
        AvatarTemplate[] templates = null;
        
        if (parser == null)
            templates = new AvatarTemplate[0];
        else
        {
            // The capacity check runs before each write, so index always names a free slot; 11
            // templates grow the array from 10 to 20 at the eleventh.
            templates = new AvatarTemplate[10];
            
            int index = 0;
    
            while (parser.next())
            {
                if (index == templates.length)
                {
                    AvatarTemplate[] newTemplates = new AvatarTemplate[2 * templates.length];
        
                    for (int i = 0; i < templates.length; i++)
                        newTemplates[i] = templates[i];
        
                    templates = newTemplates;
                }
                
                int idx = index++;
        
                XmlParser current = parser.getChild();
        
                // When there is no child reader the template slot is left null rather than filled
                // with an empty object.
                if (current == null)
                    templates[idx] = null;
                else
                {
                    templates[idx] = new AvatarTemplate();
            
                    while (current.next())
                    {
                        String tagName = current.getTagName();
                
                        // Every recognised tag is parsed with Integer.parseInt, so a single
                        // non-numeric value throws NumberFormatException and no array is returned.
                        // Tags outside this list are ignored, a tag seen twice keeps its last
                        // value, and a tag that never appears leaves the field as the new object
                        // set it.
                        if (tagName.equals("UID"))
                            templates[idx].uid = Integer.parseInt(current.getContent());
                        else if (tagName.equals("PosX"))
                            templates[idx].posX = Integer.parseInt(current.getContent());
                        else if (tagName.equals("PosY"))
                            templates[idx].posY = Integer.parseInt(current.getContent());
                        else if (tagName.equals("CrownCost"))
                            templates[idx].crownCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("RubyCost"))
                            templates[idx].rubyCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("SapphireCost"))
                            templates[idx].sapphireCost = Integer.parseInt(current.getContent());
                        else if (tagName.equals("DefaultHair"))
                            templates[idx].defaultHair = Integer.parseInt(current.getContent());
                        else if (tagName.equals("DefaultHead"))
                            templates[idx].defaultHead = Integer.parseInt(current.getContent());
                        else if (tagName.equals("DefaultAcc"))
                            templates[idx].defaultAcc = Integer.parseInt(current.getContent());
                        else if (tagName.equals("DefaultShirt"))
                            templates[idx].defaultShirt = Integer.parseInt(current.getContent());
                        else if (tagName.equals("DefaultPants"))
                            templates[idx].defaultPants = Integer.parseInt(current.getContent());
                        else if (tagName.equals("DefaultShoes"))
                            templates[idx].defaultShoes = Integer.parseInt(current.getContent());
                        else if (tagName.equals("DefaultInstrument"))
                            templates[idx].defaultInstrument = Integer.parseInt(current.getContent());
                    }
                }
            }
    
            // Shrinks the result so its length equals the number of elements read; if the count
            // already matches the capacity, as with exactly 20, the array is returned without
            // copying.
            if (index < templates.length)
            {
                AvatarTemplate[] newTemplates = new AvatarTemplate[index];
        
                for (int i = 0; i < index; i++)
                    newTemplates[i] = templates[i];
        
                templates = newTemplates;
            }
        }
        
        return templates;
    }
}
