/*
 * Static holders for the signed-in session, its id and service endpoints.
 */
package app.service;

public final class AppState {
    static SessionInfo session;
    public static String sessionId;
    public static ItemsEndpoint service;
    public static NotificationsEndpoint notifications;
}
