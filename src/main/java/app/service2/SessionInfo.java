/*
 * Builds a SessionInfo from the children of a sign-in result, matching child tags by name and
 * reading a nested User element into a UserInfo. Unknown tags are skipped, and fields whose tags
 * are absent keep their defaults.
 */
package app.service2;

import app.xml.XmlParser;

public final class SessionInfo
{
  public long serverTime;
  public int status;
  public int serverVersion;
  public String sessionId;
  public int gameId;
  public int databaseIdentifier;
  public UserInfo user;

  public static SessionInfo parseSession(XmlParser sessionXml)
  {
    SessionInfo session = null;

    // A null parser gives a null session rather than an empty one.
    if (sessionXml != null)
    {
      session = new SessionInfo();

      while (sessionXml.parseNext())
      {
        String name = sessionXml.getName();

        if (name.equals("Servertime"))
        {
          // Numeric tags go through Long.parseLong or Integer.parseInt, which throw
          // NumberFormatException on bad content and end the whole parse.
          session.serverTime = Long.parseLong(sessionXml.getContent());
        }
        else if (name.equals("Status"))
        {
          session.status = Integer.parseInt(sessionXml.getContent());
        }
        else if (name.equals("ServerVersion"))
        {
          session.serverVersion = Integer.parseInt(sessionXml.getContent());
        }
        else if (name.equals("SessionId"))
        {
          session.sessionId = sessionXml.getContent();
        }
        else if (name.equals("GameId"))
        {
          session.gameId = Integer.parseInt(sessionXml.getContent());
        }
        else if (name.equals("User"))
        {
          XmlParser userXml = sessionXml.getChild();

          //parse user tag
          UserInfo user = null;

          // A User tag with no children leaves user null; inner tags other than Id and
          // ClientVersion are ignored.
          if (userXml != null)
          {
            user = new UserInfo();

            while (userXml.parseNext())
            {
              String userName = userXml.getName();

              if (userName.equals("Id"))
              {
                user.userId = Integer.parseInt(userXml.getContent());
              }
              else if (userName.equals("ClientVersion"))
              {
                user.clientVersion = Integer.parseInt(userXml.getContent());
              }
            }
          }

          session.user = user;
        }
        else if (name.equals("DatabaseIdentifier"))
        {
          session.databaseIdentifier = Integer.parseInt(sessionXml.getContent());
        }
      }
    }

    return session;
  }
}
