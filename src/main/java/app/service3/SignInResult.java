/*
 * Holds the fields of a sign-in response and parses them from the children of a SignInResult
 * element. parseSignIn walks sibling elements by name and converts numeric ones with Integer and
 * Long parsing. It descends into User to fill a UserInfo.
 */
package app.service3;

import c.a.a.a.markup.MarkupParser;

public final class SignInResult 
{
	public String sessionId;
	public int serverVersion;
	public int databaseId;
	public int status;
	public long serverTime;
	public UserInfo user;
	public int gameId;

	public static SignInResult parseSignIn(MarkupParser parser) 
	{
		SignInResult signinResult = null;
	
		// A null parser gives a null result, which SignInHandler passes on as a null session id.
		if (parser != null) 
		{
				
			signinResult = new SignInResult();

			while (parser.parseNext() == true) 
			{

					// Unknown names are skipped, and a repeated name overwrites the earlier value.
					// Non-numeric text in a numeric element throws NumberFormatException out of
					// this method.
					String name = parser.getName();
					if (name.equals("Servertime"))
					{
						signinResult.serverTime = Long.parseLong(parser.getContent());
					} 
					else if (name.equals("Status"))
					{
						signinResult.status = Integer.parseInt(parser.getContent());
					}
					else if (name.equals("ServerVersion")) 
					{
						signinResult.serverVersion = Integer.parseInt(parser.getContent());
					} 
					else if (name.equals("SessionId")) 
					{
						signinResult.sessionId = parser.getContent();
					}
					else if (name.equals("GameId")) 
					{
						signinResult.gameId = Integer.parseInt(parser.getContent());
					}
					else if (name.equals("User"))
					{
						MarkupParser mp = parser.getChild();
						UserInfo userInfo;
						// A User element without children leaves user null.
						if (mp == null)
						{
							userInfo = null;
						}
						else
						{
							userInfo = new UserInfo();
							while (mp.parseNext() == true)
							{
								String userField = mp.getName();
								if (userField.equals("Id"))
								{
									userInfo.userId = Integer.parseInt(mp.getContent());
								}
								else if (userField.equals("ClientVersion"))
								{
									userInfo.clientVersion = Integer.parseInt(mp.getContent());
								}
							}
						}
						signinResult.user = userInfo;
					} 
					else if (name.equals("DatabaseIdentifier"))
					{
						signinResult.databaseId = Integer.parseInt(parser.getContent());
					}

			}
		}

		return signinResult;
	}
}
