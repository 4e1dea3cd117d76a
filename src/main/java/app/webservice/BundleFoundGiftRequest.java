/*
 * Sends a BundleFoundGift SOAP call with a target user id and an amount, and puts the player state
 * from the reply into the completing ObjectResult. On an HTTP failure the web result's code and
 * message are copied. When the reply has no BundleFoundGiftResult element the code is -500.
 * Otherwise PlayerState.fromXml reads the element's child and the result is marked running.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;

public final class BundleFoundGiftRequest implements CompletionListener
{
	public BundleFoundGiftRequest(String url, String namespace, String sessionID, int toUserID, int amount)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.toUserID = toUserID;
		this.amount = amount;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		ObjectResult result = (ObjectResult) task;
		
		String request = EnvelopeStrings.START + "<BundleFoundGift xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "<toUserId>" + toUserID + "</toUserId>";	
		// amount is written as given; zero or negative values are not checked here.
		request += "<amount>" + amount + "</amount>";
		request += "</BundleFoundGift>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "BundleFoundGiftResult");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = PlayerState.fromXml(parser.getChild());
		result.markRunning();
	}

	public String sessionID;
	public int toUserID;
	public int amount;

	private String url;
	private String namespace;
}
