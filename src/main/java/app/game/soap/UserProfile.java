/*
 * Builds a UserProfile from an XML node by walking its child elements and matching each element
 * name to a field. The nested FriendDataInstance element is read the same way into a FlagRecord. A
 * null parser yields null; children with other names are skipped, and absent ones leave the Java
 * defaults of 0, null or false.
 */
package app.game.soap;

import app.xml.XmlParser;

// soap class that holds info about a user profile
public final class UserProfile {
	public int userId;
	public String userName;
	public int score;
	public String phone;
	public String email;
	public boolean emailAllowed;
	public boolean wasEmailEverAllowed;
	public FlagRecord friendData;

	/**
	 * Parse the data of a user profile node.
	 * @param parser parser for the node
	 * @return the object with the data, or null when the parser is null
	 */
	public static UserProfile parse(XmlParser parser) {
		// data stays null unless a parser is given, so callers must handle a null return.
		UserProfile data = null;
		if (parser != null) {
			data = new UserProfile();
			// Each parseNext moves to the next child; if a name repeats, the later value
			// overwrites the earlier one.
			while (parser.parseNext()) {
				String childName = parser.getName();
				if (childName.equals("Id")) {
					// Integer.parseInt throws NumberFormatException on empty or non-numeric
					// content, which aborts the whole parse.
					data.userId = Integer.parseInt(parser.getContent());
				}
				else if (childName.equals("UserName")) {
					data.userName = parser.getContent();
				}
				else if (childName.equals("Score")) {
					data.score = Integer.parseInt(parser.getContent());
				}
				else if (childName.equals("Phone")) {
					data.phone = parser.getContent();
				}
				else if (childName.equals("Email")) {
					data.email = parser.getContent();
				}
				else if (childName.equals("IsEmailAllowed")) {
					// Lowercasing first lets True or TRUE count as true; any other text, such as 1
					// or yes, gives false.
					data.emailAllowed = "true".equals(parser.getContent().toLowerCase());
				}
				else if (childName.equals("WasEmailEverAllowed")) {
					data.wasEmailEverAllowed = "true".equals(parser.getContent().toLowerCase());
				}
				else if (childName.equals("FriendDataInstance")) {
					XmlParser childParser = parser.getChild();
					FlagRecord friendData;
					// With no nested element, friendData is set to null rather than to an empty
					// FlagRecord.
					if (childParser == null)
						friendData = null;
					else {
						friendData = new FlagRecord();
						while (childParser.parseNext()) {
							// Reusing childName here does not disturb the outer loop, which reads
							// the name afresh at the top of each pass.
							childName = childParser.getName();
							if (childName.equals("NumLikes")) {
								friendData.numLikes = Integer.parseInt(childParser.getContent());
							}
							else if (childName.equals("ILiked")) {
								// The same lowercase comparison applies, so only text equal to
								// true ignoring case sets iLiked.
								friendData.iLiked = "true".equals(childParser.getContent().toLowerCase());
							}
							else if (childName.equals("FriendStatus")) {
								friendData.friendStatus = Integer.parseInt(childParser.getContent());
							}
						}
					}
					// A repeated FriendDataInstance element replaces the earlier record entirely
					// instead of merging with it.
					data.friendData = friendData;
				}
			}
		}
		return data;
	}
}
