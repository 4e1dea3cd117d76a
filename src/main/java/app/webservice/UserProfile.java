/*
 * Reads a user profile from markup by walking sibling elements, matching each by name and storing
 * its content in the matching field. A nested FriendDataInstance element is walked the same way
 * through a child parser into a FlagRecord. Numbers are parsed with Integer.parseInt and flags by
 * a case-insensitive comparison with "true".
 */
package app.webservice;

import c.a.a.a.markup.MarkupParser;

public final class UserProfile
{
    public int             score;
    public boolean         wasEmailEverAllowed;
    public boolean         isEmailAllowed;
    public String          phone;
    public int             userId;
    public String          userName;
    public String          email;
    public FlagRecord      friendData;

    
    /**
     * Returns null for a null parser; otherwise loops while parseNext() returns true. Unknown
     * element names are skipped, and a repeated element overwrites the earlier value. Non-numeric
     * content in Id or Score throws NumberFormatException.
     */
    public static UserProfile parse(MarkupParser parser)
    {
        if (parser == null) return null;
        
        UserProfile profile = new UserProfile();
        
        while (parser.parseNext())
        {
        	String name = parser.getName();
        	
            // Flag elements compare lowercased content with "true", so "TRUE" gives true while "1"
            // or "yes" give false.
            if (name.equals("Id"))
                profile.userId = Integer.parseInt(parser.getContent());
            else if (name.equals("UserName"))
                profile.userName = parser.getContent();
            else if (name.equals("Score"))
                profile.score = Integer.parseInt(parser.getContent());
            else if (name.equals("Phone"))
                profile.phone = parser.getContent();
            else if (name.equals("Email"))
                profile.email = parser.getContent();
            else if (name.equals("IsEmailAllowed"))
                profile.isEmailAllowed = "true".equals(parser.getContent().toLowerCase());
            else if (name.equals("WasEmailEverAllowed"))
                profile.wasEmailEverAllowed = "true".equals(parser.getContent().toLowerCase());
            else if (name.equals("FriendDataInstance"))
            {
                // Without a child parser friendData is set to null rather than left as it was.
                MarkupParser child = parser.getChild();
                FlagRecord friend;
                
                if (child == null)
                    friend = null;
                else
                {
                    friend = new FlagRecord();
                    
                    while (child.parseNext())
                    {
                        String childName = child.getName();
                        
                        // Within the friend block, unknown names are skipped, and NumLikes or
                        // FriendStatus content that is not an integer throws
                        // NumberFormatException.
                        if (childName.equals("NumLikes"))
                            friend.numLikes = Integer.parseInt(child.getContent());
                        else if (childName.equals("ILiked"))
                            friend.liked = "true".equals(child.getContent().toLowerCase());
                        else if (childName.equals("FriendStatus"))
                            friend.friendStatus = Integer.parseInt(child.getContent());
                    }
                }
                
                // The friend record is stored only after its whole child list has been read.
                profile.friendData = friend;
            }
        }

        return profile;
    }

}
