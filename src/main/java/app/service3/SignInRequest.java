/*
 * Posts a SOAP SignIn call when its task completes and gives the parsed SignInResult as the task's
 * value. ServiceEndpoint.createSignInRequest builds it with the endpoint URL and host. onComplete
 * builds the envelope from the stored fields and posts it synchronously. It then finds
 * SignInResult in the response and hands that element's children to SignInResult.parseSignIn.
 */
package app.service3;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;

/**
 * A SOAP request for the <code><SignIn></code> method.
 */
public final class SignInRequest implements CompletionListener {
	
	private String namespace;
	public String identifier;
	public String clientPlatform;
	public int identifierType;
	public int gameId;
	//Screen
	public int screenWidth;
	public int screenHeight;
	public int clientVersion; 
	private String url;
	
	public SignInRequest(String url, String requesturl, int type, String identifier, String platform, int screenWidth, int screenHeight, int clientVersion, int gameId) {
		this.url = url;
		// The second argument becomes the XML namespace of the SignIn element, not a request
		// address.
		this.namespace = requesturl;
		this.identifierType = type;
		this.identifier = identifier;
		this.clientPlatform = platform;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.clientVersion = clientVersion;
		this.gameId = gameId;
	 
	}

	/**
	 * Replaces the five XML special characters with entities. The ampersand goes first, so the
	 * ampersands of the new entities are not escaped again; a<b becomes a&lt;b.
	 */
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Perform the actual HTTP request.
	 */
	@Override
	public final void onComplete(Task task) {
		
		ObjectResult result = (ObjectResult)task;
			
			String soapBody = EnvelopeStrings.start + "<SignIn xmlns=\"" + this.namespace + "\">";
			
			soapBody +="<identifierTypeIn>" + this.identifierType + "</identifierTypeIn>";
			// The identifier is free text and is escaped; the numeric fields need no escaping.
			soapBody +="<identifier>" + escapeXml(this.identifier) + "</identifier>"; 
			soapBody +="<clientPlatform>" + this.clientPlatform + "</clientPlatform>";
			soapBody +="<screenWidth>" + this.screenWidth + "</screenWidth>";
			soapBody +="<screenHeight>" + this.screenHeight + "</screenHeight>";
			soapBody +="<clientVersion>" + this.clientVersion + "</clientVersion>";
			soapBody +="<gameId>" + this.gameId + "</gameId>";
			
			soapBody +="</SignIn>";
			soapBody += EnvelopeStrings.end;
			
			String encoding = ContentTypes.SOAP_XML;
			StringResult resultString = HttpClient.post(this.url, soapBody, encoding);
			// Runs the post on this thread; a post that is not running afterwards counts as
			// failed.
			resultString.complete();
			if (resultString.isRunning() == false) 
			{
				result.setResult(resultString.getCode(), resultString.getMessage());
			}
			else 
			{
				String document = resultString.value;
				MarkupParser parser = new MarkupParser(document);
				parser = MarkupParser.findElement(parser, "SignInResult");
				if (parser == null) {
					// Fails with the HTTP code and returns without markRunning, so the task is not
					// marked as a success.
					result.setResult(resultString.getCode(), "SignInResult element not found in response");
					return;
				}
				// parseSignIn reads the element's children; if there are none, the value is null.
				parser = parser.getChild();
				SignInResult _signIn = SignInResult.parseSignIn(parser);
				result.value = _signIn;
				result.markRunning();
			}
		
	}
}
