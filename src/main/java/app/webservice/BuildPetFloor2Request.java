/*
 * Sends a BuildPetFloor2 SOAP call when its task completes and stores the returned player state in
 * that task. onComplete builds the envelope from the fields and posts it with HttpClient. It then
 * ends in one of three ways: the HTTP failure is copied onto the ObjectResult, -500 is set when no
 * BuildPetFloor2Result element is found, or PlayerState is parsed from that element's child and
 * the result is marked running.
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

public final class BuildPetFloor2Request implements CompletionListener
{
	public BuildPetFloor2Request(String url, String namespace, String sessionID, int floorType, int petID, int buildingID, String name)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.floorType = floorType;
		this.petID = petID;
		this.buildingID = buildingID;
		this.name = name;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		// The task must be an ObjectResult; any other type throws ClassCastException here.
		ObjectResult result = (ObjectResult) task;
		
		// Fields are read now, not at construction, so changing the public fields before this call
		// changes the request.
		String request = EnvelopeStrings.START + "<BuildPetFloor2 xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "<floorType>" + floorType + "</floorType>";
		request += "<petId>" + petID + "</petId>";
		request += "<buildingId>" + buildingID + "</buildingId>";
		// name goes through escapeXml; a null name comes back null, and concatenation writes it as
		// the text null.
		request += "<name>" + escapeXml(name) + "</name>";
		request += "</BuildPetFloor2>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		// A web result that is no longer running after complete() counts as failed, and its code
		// and message pass through unchanged.
		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "BuildPetFloor2Result");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = PlayerState.fromXml(parser.getChild());
		result.markRunning();
	}

	// Escapes markup characters so free text cannot break the SOAP envelope.
	private static String escapeXml(String text)
	{
		if (text == null)
		return null;

		// & is replaced first so the & inside &lt; and &gt; is not escaped again; for example
		// a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public String sessionID;
	public int floorType;
	public int petID;
	public int buildingID;
	public String name;

	private String url;
	private String namespace;
}
