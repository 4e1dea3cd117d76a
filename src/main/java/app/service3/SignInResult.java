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

	public static SignInResult parseSignIn(MarkupParser paramXmlParser) 
	{
		SignInResult signinResult = null;
	
		if (paramXmlParser != null) 
		{
				
			signinResult = new SignInResult();

			while (paramXmlParser.parseNext() == true) 
			{

					String name = paramXmlParser.getName();
					if (name.equals("Servertime"))
					{
						signinResult.serverTime = Long.parseLong(paramXmlParser.getContent());
					} 
					else if (name.equals("Status"))
					{
						signinResult.status = Integer.parseInt(paramXmlParser.getContent());
					}
					else if (name.equals("ServerVersion")) 
					{
						signinResult.serverVersion = Integer.parseInt(paramXmlParser.getContent());
					} 
					else if (name.equals("SessionId")) 
					{
						signinResult.sessionId = paramXmlParser.getContent();
					}
					else if (name.equals("GameId")) 
					{
						signinResult.gameId = Integer.parseInt(paramXmlParser.getContent());
					}
					else if (name.equals("User"))
					{
						MarkupParser mp = paramXmlParser.getChild();
						UserInfo userInfo;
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
						signinResult.databaseId = Integer.parseInt(paramXmlParser.getContent());
					}

			}
		}

		return signinResult;
	}
}
