/*
 * Carries the user id and client version read from a session's User element.
 */
package app.service2;

public final class UserInfo
{
  public int userId;
  public int clientVersion;
}
