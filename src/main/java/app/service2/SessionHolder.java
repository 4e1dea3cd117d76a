package app.service2;

/**
 * Process-wide session state; every field stays null until sign-in or setup assigns it.
 */
public final class SessionHolder
{
  public static NotificationsEndpoint notifications; //may be null

  static SessionInfo session; //may be null
  public static ApiEndpoint api; //may be null

  public static String sessionId; //may be null
}
