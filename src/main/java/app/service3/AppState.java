/*
 * Static holders for the signed-in session and the service endpoints.
 */
package app.service3;

public final class AppState {

	public static String sessionId;
	public static NotificationEndpoint notifications;
	public static ServiceEndpoint apiService;

	static SignInResult session;
	
}
