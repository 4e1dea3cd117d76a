/*
 * Sends a BuildFood2 SOAP call naming a food, floor, building and stove, and stores the decoded
 * answer in the task being completed. onComplete builds the body between EnvelopeStrings.header
 * and footer, posts it through HttpClient as SOAP XML and calls complete on the response. A
 * response that has stopped running gives its code and message to the result. Otherwise the child
 * of BuildFood2Result is decoded with DecodeText into the result's value.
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

public final class BuildFoodRequest
	implements CompletionListener
{
	/**
	 * Address the envelope is posted to.
	 */
	private String endpoint;
	/**
	 * Becomes the xmlns attribute of BuildFood2.
	 */
	private String namespace;
	/*---------------------------------------*\
	 *                 Inputs                *
	\*---------------------------------------*/
	public String sessionId;
	public int foodId;
	public int floorNr;
	public int buildingId;
	public int stoveNr;

	/**
	 * Four int arguments follow sessionId in the order foodId, floorNr, buildingId, stoveNr;
	 * nothing stops a caller from mixing them up.
	 */
	public BuildFoodRequest(String endpoint, String namespace, String sessionId, int foodId, int floorNr, int buildingId, int stoveNr)
	{
		this.endpoint = endpoint;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.foodId = foodId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.stoveNr = stoveNr;
	}

	@Override
	public final void onComplete(Task task)
	{
		// Throws ClassCastException if the task is not an ObjectResult.
		ObjectResult result = (ObjectResult)(task);
		/*---------------------------------------*\
		 *               Build Body              *
		\*---------------------------------------*/
		String body = EnvelopeStrings.header;
		body += "<BuildFood2 xmlns=\"" + namespace + "\">";
		body += "<sessionID>" + sessionId + "</sessionID>";
		body += "<foodId>" + foodId + "</foodId>";
		body += "<floorNr>" + floorNr + "</floorNr>";
		body += "<buildingId>" + buildingId + "</buildingId>";
		// stoveNr is written last, after buildingId, in the same order as the fields are declared.
		body += "<stoveNr>" + stoveNr + "</stoveNr>";
		body += "</BuildFood2>";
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
			// A response that is no longer running after complete() is a failure, and its code and
			// message are copied across.
			result.setResult(response.getCode(), response.getMessage());
		}
		else
		{
			/*---------------------------------------*\
			 *              Decode Reply             *
			\*---------------------------------------*/
			String reply = response.value;
			MarkupParser parser = new MarkupParser(reply);
			parser = MarkupParser.findElement(parser, "BuildFood2Result");
			/*---------------------------------------*\
			 *             Parsing Failed            *
			\*---------------------------------------*/
			if (parser == null)
			{
				// -500 is reported when BuildFood2Result is missing from the reply.
				result.setResult(-500, "Failed to parse result from soap call.");
			}
			/*---------------------------------------*\
			 *              Parsing Good             *
			\*---------------------------------------*/
			else
			{
				result.value = DecodeText.decode(parser.getChild());
				// Success is shown by leaving the result running, as with the response above.
				result.markRunning();
			}
		}
	}
}
