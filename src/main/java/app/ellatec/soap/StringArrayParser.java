/*
 * Collects the text content of each element in an XML list into a String array. The array starts
 * at ten slots, doubles when full, and is trimmed to the count read; a null parser gives an empty
 * array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class StringArrayParser
{
    public static String[] parseStrings(XmlParser parser)
    {
        String[] result = null;
        
        if (parser == null)
            result = new String[0];
        else
        {
            result = new String[10];
            
            int index = 0;
    
            while (parser.next())
            {
                if (index == result.length)
                {
                    String[] newResult = new String[2 * result.length];
        
                    for (int i = 0; i < result.length; i++)
                        newResult[i] = result[i];
        
                    result = newResult;
                }
                
                int idx = index++;
                // The element's own content is stored directly, with no child reader and no
                // conversion, so each string is whatever getContent returns.
                result[idx] = parser.getContent();
            }
    
            if (index < result.length)
            {
                String[] newResult = new String[index];
        
                for (int i = 0; i < index; i++)
                    newResult[i] = result[i];
        
                result = newResult;
            }
        }
        
        return result;
    }
}
