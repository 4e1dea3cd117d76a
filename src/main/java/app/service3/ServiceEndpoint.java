package app.service3;

import app.worker.ObjectResult;

/**
 * Describes the SOAP service web endpoint.
 */
public final class ServiceEndpoint {

	public String url;
	public String host;

	public ServiceEndpoint()
	{
		this.url = baseUrl + v1Path;
		this.host = baseUrl;
	}
	
	/**
	 * Construct a SOAP service web endpoint for the specified name.
	 * 
	 * @param v1Path the name of the web service
	 * @param baseUrl the base URL of the SOAP service
	 */
	public ServiceEndpoint(String v1Path, String baseUrl) {
		this.url = baseUrl + v1Path;
		this.host = baseUrl;
	}

	
	public static String v1Path = "v1.asmx";
	public static String baseUrl = "http://live.api.example/";
	
	
	public final ObjectResult createSignInRequest(int identifierType, String identifer, 
			String platform, int screenWidth, int screenHeight, int clientVersion, int gameId)
	{
		ObjectResult result = new ObjectResult();
		SignInRequest request = new SignInRequest(this.url, this.host, identifierType, identifer, platform, screenWidth, screenHeight, clientVersion, gameId);
		result.setListener(request);
		return result;
	}

	
}
