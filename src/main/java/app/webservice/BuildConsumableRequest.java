/*
 * Sends a BuildConsumable2 SOAP call that names a consumable, a floor and a building, and stores
 * the decoded answer in the task being completed. In onComplete the body is built between
 * EnvelopeStrings.header and footer and posted through HttpClient as SOAP XML, and complete is
 * called on the response. A response that is no longer running passes its code and message on.
 * Otherwise the BuildConsumable2Result element is found and its child is decoded with DecodeText
 * into the result.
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

public final class BuildConsumableRequest
	implements CompletionListener
{
	/**
	 * Address the envelope is posted to.
	 */
	private String endpoint;
	/**
	 * Written into the xmlns attribute of BuildConsumable2.
	 */
	private String namespace;
	/*---------------------------------------*\
	 *                 Inputs                *
	\*---------------------------------------*/
	public String sessionId;
	public int consumableId;
	public int floorNr;
	public int buildingId;

	/**
	 * The three int arguments after sessionId are consumableId, floorNr and buildingId in that
	 * order; swapping two of them still compiles.
	 */
	public BuildConsumableRequest(String endpoint, String namespace, String sessionId, int consumableId, int floorNr, int buildingId)
	{
		this.endpoint = endpoint;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.consumableId = consumableId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
	}

	@Override
	public final void onComplete(Task task)
	{
		// The task must be an ObjectResult, or this cast throws ClassCastException.
		ObjectResult result = (ObjectResult)(task);
		/*---------------------------------------*\
		 *               Build Body              *
		\*---------------------------------------*/
		String body = EnvelopeStrings.header;
		body += "<BuildConsumable2 xmlns=\"" + namespace + "\">";
		body += "<sessionID>" + sessionId + "</sessionID>";
		body += "<consumableId>" + consumableId + "</consumableId>";
		body += "<floorNr>" + floorNr + "</floorNr>";
		body += "<buildingId>" + buildingId + "</buildingId>";
		body += "</BuildConsumable2>";
		body += EnvelopeStrings.footer;
		/*---------------------------------------*\
		 *               Complete                *
		\*---------------------------------------*/
		StringResult response = HttpClient.post(endpoint, body, ContentTypes.SOAP_XML);
		response.complete();
		/*---------------------------------------*\
		 *                 Failed                *
		\*---------------------------------------*/
		if (response.isRunning() == false)
		{
			// Failure path: the HTTP code and message go into the result unchanged.
			result.setResult(response.getCode(), response.getMessage());
		}
		else
		{
			/*---------------------------------------*\
			 *              Decode Reply             *
			\*---------------------------------------*/
			String reply = response.value;
			MarkupParser parser = new MarkupParser(reply);
			parser = MarkupParser.findElement(parser, "BuildConsumable2Result");
			/*---------------------------------------*\
			 *             Parsing Failed            *
			\*---------------------------------------*/
			if (parser == null)
			{
				// -500 reports a reply with no BuildConsumable2Result element.
				result.setResult(-500, "Failed to parse result from soap call.");
			}
			/*---------------------------------------*\
			 *              Parsing Good             *
			\*---------------------------------------*/
			else
			{
				result.value = DecodeText.decode(parser.getChild());
				// The result is left running to mark success, as the running response did above.
				result.markRunning();
			}
		}
	}
}
