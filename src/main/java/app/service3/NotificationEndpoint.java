package app.service3;

/**
 * Describes the SOAP service web endpoint.
 */
public final class NotificationEndpoint {

	public String url;
	public String host;

	public NotificationEndpoint()
	{
		this.url = baseUrl + notificationsPath;
		this.host = baseUrl;
	}
	
	/**
	 * Construct a SOAP service web endpoint for the specified name.
	 * 
	 * @param notificationsPath the name of the web service
	 * @param baseUrl the base URL of the SOAP service
	 */
	public NotificationEndpoint(String notificationsPath, String baseUrl) {
		this.url = baseUrl + notificationsPath;
		this.host = baseUrl;
	}

	
	public static String notificationsPath = "notifications.asmx";
	public static String baseUrl = "http://live.api.example/";
	

	
}
