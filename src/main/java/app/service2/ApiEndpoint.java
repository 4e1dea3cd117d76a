/*
 * Holds the sign-in service URL and its base, with the base doubling as the SOAP namespace. Builds
 * sign-in tasks bound to both.
 */
package app.service2;

import app.task.ObjectTask;

public final class ApiEndpoint
{
  public static String apiFile = "v1.asmx";
  public static String serverUrl = "http://live.host.example/";

  public String url;
  public String baseUrl;

  public ApiEndpoint()
  {
    url = serverUrl + apiFile;
    baseUrl = serverUrl;
  }

  public ApiEndpoint(String apiFile, String baseUrl)
  {
    url = baseUrl + apiFile;

    this.baseUrl = baseUrl; //also used as the SOAP namespace
  }

  public final ObjectTask createSignInRequest(
      int identifierType, String identifier,
      String serviceClientPlatform, int screenWidth, int screenHeight, int clientVersion, int gameId)
  {
    ObjectTask task = new ObjectTask();

    // The task is built and given a SignInRequest listener carrying this endpoint's URL and
    // namespace; no start call is made here.
    task.setListener(new SignInRequest(
        url,
        baseUrl,

        identifierType,
        identifier,

        serviceClientPlatform,
        screenWidth,
        screenHeight,
        clientVersion,
        gameId));

    return task;
  }
}
