/*
 * Holds session data from a sign-in result, filled by walking the result's child elements by tag
 * name.
 */
package app.service;

import app.markup.XmlParser;

public final class SessionInfo {
    public int status;
    public long serverTime;
    public String sessionId;
    public int serverVersion;
    public int databaseIdentifier;
    public UserInfo user;
    public int gameId;

    /**
     * A null parser gives null, and unknown tags are ignored. Numeric tags go through Long or
     * Integer parsing, so a non-numeric value throws NumberFormatException.
     */
    public static SessionInfo parseSession(XmlParser parser) {
		SessionInfo session = null;
		if (parser != null) {
			session = new SessionInfo();
			while (parser.next()) {
				String tagName = parser.getTagName();
				
				if (tagName.equals("Servertime")) {
					session.serverTime = Long.parseLong(parser.getContent());
				} else if (tagName.equals("Status")) {
					session.status = Integer.parseInt(parser.getContent());
				} else if (tagName.equals("ServerVersion")) {
					session.serverVersion = Integer.parseInt(parser.getContent());
				} else if (tagName.equals("SessionId")) {
					session.sessionId = parser.getContent();
				} else if (tagName.equals("GameId")) {
					session.gameId = Integer.parseInt(parser.getContent());
				} else if (tagName.equals("User")) {
					// The User element's own children fill a UserInfo; a User element with no
					// children leaves user null.
					XmlParser userParser = parser.getChild();
					if (userParser == null) {
						session.user = null;
					} else {
						session.user = new UserInfo();
						
						while (userParser.next()) {
							tagName = userParser.getTagName();
							
							if (tagName.equals("Id")) {
								session.user.id = Integer.parseInt(userParser.getContent());
							} else if (tagName.equals("ClientVersion")) {
								session.user.clientVersion = Integer.parseInt(userParser.getContent());
							}
						}
					}
				} else if (tagName.equals("DatabaseIdentifier")) {
					session.databaseIdentifier = Integer.parseInt(parser.getContent());
				}
			}
		}
		
		return session;
	}
}
