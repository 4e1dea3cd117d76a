/*
 * Sends a BundlePetCollect2 SOAP call holding three int lists (floor numbers, building ids and
 * moods) and stores the returned player state in the completing ObjectResult. After posting, the
 * reply is handled the same way as in the other request classes: code and message are copied on
 * HTTP failure, -500 is set without a BundlePetCollect2Result element, or PlayerState is parsed
 * and the result is marked running.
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

public final class BundlePetCollect2Request implements CompletionListener
{
	public BundlePetCollect2Request(String url, String namespace, String sessionID, int[] floorNrs, int[] buildingIDs, int[] moods)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.floorNrs = floorNrs;
		this.buildingIDs = buildingIDs;
		this.moods = moods;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		ObjectResult result = (ObjectResult) task;
		
		String request = EnvelopeStrings.START + "<BundlePetCollect2 xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		request += "<floorNrArray>";

		// Each array is written in full and on its own, so entry i of floorNrArray,
		// buildingIdArray and moodArray match only if the caller passes them aligned; floorNrs
		// {1,2} with moods {5} sends two floors and one mood.
		for (int fnNr = 0; fnNr < floorNrs.length; fnNr++)
		request += "<int>" + floorNrs[fnNr] + "</int>";
		
		request += "</floorNrArray>";
		request += "<buildingIdArray>";

		for (int bNr = 0; bNr < buildingIDs.length; bNr++)
		request += "<int>" + buildingIDs[bNr] + "</int>";
		
		request += "</buildingIdArray>";
		request += "<moodArray>";

		// A null array throws NullPointerException before anything is posted.
		for (int moodNr = 0; moodNr < moods.length; moodNr++)
		request += "<int>" + moods[moodNr] + "</int>";

		request += "</moodArray>";
		request += "</BundlePetCollect2>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "BundlePetCollect2Result");
		if (parser == null)
		{
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = PlayerState.fromXml(parser.getChild());
		result.markRunning();
	}

	public String sessionID;
	public int[] floorNrs;
	public int[] buildingIDs;
	public int[] moods;

	private String url;
	private String namespace;
}
