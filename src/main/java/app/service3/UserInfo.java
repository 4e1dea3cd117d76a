package app.service3;

/**
 * Information about a player, returned in a sign-in result.
 */
public final class UserInfo 
{
	public int userId;
	public int clientVersion;
}
