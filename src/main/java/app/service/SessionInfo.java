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
     * Reads known child tags in any order; unknown tags are skipped and missing ones stay zero or
     * null. Returns null only for a null parser.
     */
    public static SessionInfo parseSession(XmlParser l) {
		SessionInfo si = null;
		if (l != null) {
			si = new SessionInfo();
			while (l.next()) {
				String tagName = l.getTagName();
				
				if (tagName.equals("Servertime")) {
					// The numeric parses throw NumberFormatException on empty or non-numeric
					// content.
					si.serverTime = Long.parseLong(l.getContent());
				} else if (tagName.equals("Status")) {
					si.status = Integer.parseInt(l.getContent());
				} else if (tagName.equals("ServerVersion")) {
					si.serverVersion = Integer.parseInt(l.getContent());
				} else if (tagName.equals("SessionId")) {
					si.sessionId = l.getContent();
				} else if (tagName.equals("GameId")) {
					si.gameId = Integer.parseInt(l.getContent());
				} else if (tagName.equals("User")) {
					XmlParser lu = l.getChild();
					// A User element without children leaves user null.
					if (lu == null) {
						si.user = null;
					} else {
						si.user = new UserInfo();
						
						while (lu.next()) {
							tagName = lu.getTagName();
							
							if (tagName.equals("Id")) {
								si.user.id = Integer.parseInt(lu.getContent());
							} else if (tagName.equals("ClientVersion")) {
								si.user.clientVersion = Integer.parseInt(lu.getContent());
							}
						}
					}
				} else if (tagName.equals("DatabaseIdentifier")) {
					si.databaseIdentifier = Integer.parseInt(l.getContent());
				}
			}
		}
		
		return si;
	}
}
