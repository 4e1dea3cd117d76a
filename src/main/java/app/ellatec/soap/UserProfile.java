/*
 * Reads a user record from a run of sibling XML elements into a UserProfile. parse walks each
 * element with next(), matches its tag name and copies the content into the matching field. For
 * FriendDataInstance, it descends into that element's children to fill a FlaggedSlotRecord. Tags
 * it does not know are skipped, and fields whose tags never appear keep their Java defaults.
 */
package app.ellatec.soap;

public final class UserProfile {
    
    public int userId;
    public String userName;
    public int score;
    public String phone;
    public String email;
    public boolean emailAllowed;
    public boolean wasEmailEverAllowed;
    public FlaggedSlotRecord friendInfo;
    
    /**
     * A null parser returns null instead of an empty profile.
     */
    public static UserProfile parse(app.markup.XmlParser parser) {
        if (parser == null) {
            return null;
        }
        UserProfile result = new UserProfile();
        // If a tag appears twice, the later element overwrites the earlier value. Integer.parseInt
        // throws NumberFormatException for non-numeric Id, Score, NumLikes or FriendStatus
        // content.
        while (parser.next()) {
            String tag = parser.getTagName();
            if (tag.equals("Id")) {
                result.userId = Integer.parseInt(parser.getContent());
            } else if (tag.equals("UserName")) {
                result.userName = parser.getContent();
            } else if (tag.equals("Score")) {
                result.score = Integer.parseInt(parser.getContent());
            } else if (tag.equals("Phone")) {
                result.phone = parser.getContent();
            } else if (tag.equals("Email")) {
                result.email = parser.getContent();
            } else if (tag.equals("IsEmailAllowed")) {
                // The content is lower-cased before the compare, so True and TRUE both give true;
                // any other text gives false.
                result.emailAllowed = "true".equals(parser.getContent().toLowerCase());
            } else if (tag.equals("WasEmailEverAllowed")) {
                result.wasEmailEverAllowed = "true".equals(parser.getContent().toLowerCase());
            } else if (tag.equals("FriendDataInstance")) {
                // friendInfo stays null when FriendDataInstance has no child elements, so callers
                // must handle a null friendInfo.
                FlaggedSlotRecord friendInfo = null;
                app.markup.XmlParser subResult = parser.getChild();
                if (subResult != null) {
                    friendInfo = new FlaggedSlotRecord();
                    // Within the friend block, only NumLikes, ILiked and FriendStatus are read;
                    // other child tags are ignored.
                    while (subResult.next()) {
                        String subTag = subResult.getTagName();
                        if (subTag.equals("NumLikes")) {
                            friendInfo.numLikes = Integer.parseInt(subResult.getContent());
                        } else if (subTag.equals("ILiked")) {
                            // The same case-insensitive rule applies: ILiked with True sets iLiked
                            // to true.
                            friendInfo.iLiked = "true".equals(subResult.getContent().toLowerCase());
                        } else if (subTag.equals("FriendStatus")) {
                            friendInfo.friendStatus = Integer.parseInt(subResult.getContent());
                        }
                    }
                }
                result.friendInfo = friendInfo;
            }
        }
        return result;
    }
}
