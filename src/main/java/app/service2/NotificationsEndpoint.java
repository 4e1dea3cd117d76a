/*
 * Holds the notifications service URL and its base, built either from the static defaults or from
 * the given file and base.
 */
package app.service2;

public final class NotificationsEndpoint
{
  public static String endpointFile = "notifications.asmx";
  public static String serverUrl = "http://live.host.example/";

  public String url;
  public String baseUrl;

  public NotificationsEndpoint()
  {
    url = serverUrl + endpointFile;
    baseUrl = serverUrl;
  }

  public NotificationsEndpoint(String apiFile, String baseUrl)
  {
    url = baseUrl + apiFile;

    this.baseUrl = baseUrl;
  }
}
