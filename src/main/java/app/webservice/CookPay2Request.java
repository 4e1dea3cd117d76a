/*
 * Sends a CookPay2 SOAP call for one floor number in one building and stores the player state
 * returned by the service in the completing ObjectResult. The envelope is posted with HttpClient.
 * A failed web result passes its code and message on, and a reply without a CookPay2Result element
 * sets -500. Otherwise PlayerState.fromXml parses the element's child and the result is marked
 * running.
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

public final class CookPay2Request implements CompletionListener
{
	public CookPay2Request(String url, String namespace, String sessionID, int floorNr, int buildingID)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.floorNr = floorNr;
		this.buildingID = buildingID;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		ObjectResult result = (ObjectResult) task;
		
		String request = EnvelopeStrings.START + "<CookPay2 xmlns=\"" + namespace + "\">";
		// sessionID, floorNr and buildingID are read from the public fields at this moment, not at
		// construction.
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "<floorNr>" + floorNr + "</floorNr>";
		request += "<buildingId>" + buildingID + "</buildingId>";
		request += "</CookPay2>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "CookPay2Result");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = PlayerState.fromXml(parser.getChild());
		result.markRunning();
	}

	public String sessionID;
	public int floorNr;
	public int buildingID;

	private String url;
	private String namespace;
}
