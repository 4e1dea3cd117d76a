/*
 * Sends a BuildStove2 SOAP call carrying a stove id, stove number, floor number and building id,
 * then stores the returned player state in the completing task. onComplete posts the envelope
 * through HttpClient and ends in one of three ways. On failure the web result's code and message
 * are copied. When no BuildStove2Result element is present the result gets -500. Otherwise the
 * parsed PlayerState is set as the value and the result is marked running.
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

public final class BuildStove2Request implements CompletionListener
{
	public BuildStove2Request(String url, String namespace, String sessionID, int stoveID, int stoveNr, int floorNr, int buildingID)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.stoveID = stoveID;
		this.stoveNr = stoveNr;
		this.floorNr = floorNr;
		this.buildingID = buildingID;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		ObjectResult result = (ObjectResult) task;
		
		String request = EnvelopeStrings.START + "<BuildStove2 xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "<stoveId>" + stoveID + "</stoveId>";
		request += "<stoveNr>" + stoveNr + "</stoveNr>";
		request += "<floorNr>" + floorNr + "</floorNr>";
		request += "<buildingId>" + buildingID + "</buildingId>";
		request += "</BuildStove2>";
		request += EnvelopeStrings.END;

		// The post uses the SOAP XML content type, and the reply is read only after complete()
		// returns.
		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "BuildStove2Result");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// PlayerState.fromXml parses the first child of the result element, not the element
		// itself.
		result.value = PlayerState.fromXml(parser.getChild());
		result.markRunning();
	}

	/**
	 * Public fields are read when onComplete runs, so they can still be changed after
	 * construction.
	 */
	public String sessionID;
	public int stoveID;
	public int stoveNr;
	public int floorNr;
	public int buildingID;

	private String url;
	private String namespace;
}
