/*
 * Collects UserProfile objects from a list of XML elements, handing each element's child reader to
 * UserProfile.parse and storing what it returns. Storage grows by doubling from ten slots and is
 * trimmed to the exact count; a null parser gives an empty array.
 */
package app.ellatec.soap;

import app.markup.XmlParser;

public final class NestedRecordParser
{
    public static UserProfile[] parseNestedRecords(XmlParser parser)
    {
        UserProfile[] profiles = null;
        
        if (parser == null)
            profiles = new UserProfile[0];
        else
        {
            profiles = new UserProfile[10];
            
            int index = 0;
    
            while (parser.next())
            {
                if (index == profiles.length)
                {
                    UserProfile[] newProfiles = new UserProfile[2 * profiles.length];
        
                    for (int i = 0; i < profiles.length; i++)
                        newProfiles[i] = profiles[i];
        
                    profiles = newProfiles;
                }
                
                int idx = index++;
                // The child reader is passed on without a null check, so how records without
                // children are handled depends on UserProfile.parse.
                profiles[idx] = UserProfile.parse(parser.getChild());
            }
    
            if (index < profiles.length)
            {
                UserProfile[] newProfiles = new UserProfile[index];
        
                for (int i = 0; i < index; i++)
                    newProfiles[i] = profiles[i];
        
                profiles = newProfiles;
            }
        }
        
        return profiles;
    }
}
