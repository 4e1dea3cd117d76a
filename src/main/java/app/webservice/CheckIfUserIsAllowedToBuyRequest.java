/*
 * Asks the service, by session id only, whether the user may buy, and stores the answer as a
 * boolean in the completing BoolResult. An HTTP failure copies the web result's code and message,
 * and a missing CheckIfUserIsAllowedToBuyResult element gives -500. Otherwise the element's text
 * decides the value.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.BoolResult;
import app.worker.CompletionListener;
import app.worker.StringResult;
import app.worker.Task;

public final class CheckIfUserIsAllowedToBuyRequest implements CompletionListener
{
	public CheckIfUserIsAllowedToBuyRequest(String url, String namespace, String sessionID)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		BoolResult result = (BoolResult) task;
		
		String request = EnvelopeStrings.START + "<CheckIfUserIsAllowedToBuy xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "</CheckIfUserIsAllowedToBuy>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "CheckIfUserIsAllowedToBuyResult");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The match ignores case, so True or TRUE give true, while 1, yes or any other text give
		// false.
		result.value = "true".equals(parser.getContent().toLowerCase());
		result.markRunning();
	}

	public String sessionID;
	private String url;
	private String namespace;
}
