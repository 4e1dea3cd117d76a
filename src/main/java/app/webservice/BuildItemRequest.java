/*
 * Sends a BuildItem3 SOAP call that places an item in a slot with its three prices, and stores the
 * decoded answer in the task being completed. onComplete writes the nine inputs in a fixed order
 * between EnvelopeStrings.header and footer, posts the text through HttpClient as SOAP XML and
 * calls complete on the response. A response that has stopped running gives its code and message
 * to the result. Otherwise the child of BuildItem3Result is decoded with DecodeText.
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

public final class BuildItemRequest
	implements CompletionListener
{
	/**
	 * Address the envelope is posted to.
	 */
	private String endpoint;
	/**
	 * Used as the xmlns attribute of BuildItem3.
	 */
	private String namespace;
	/*---------------------------------------*\
	 *                 Inputs                *
	\*---------------------------------------*/
	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int slotId;
	public int itemType;
	public int itemId;
	public int priceCrowns;
	public int priceRubies;
	public int priceSapphires;

	/**
	 * Eight int arguments follow sessionId: floorNr, buildingId, slotId, itemType, itemId, then
	 * the crown, ruby and sapphire prices; a swapped pair still compiles, so keep this order.
	 */
	public BuildItemRequest(String endpoint, String namespace, String sessionId, int floorNr, int buildingId, int slotId, int itemType, int itemId, int priceCrowns, int priceRubies, int priceSapphires)
	{
		this.endpoint = endpoint;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.slotId = slotId;
		this.itemType = itemType;
		this.itemId = itemId;
		this.priceCrowns = priceCrowns;
		this.priceRubies = priceRubies;
		this.priceSapphires = priceSapphires;
	}

	@Override
	public final void onComplete(Task task)
	{
		// Throws ClassCastException unless the completing task is an ObjectResult.
		ObjectResult result = (ObjectResult)(task);
		/*---------------------------------------*\
		 *               Build Body              *
		\*---------------------------------------*/
		String body = EnvelopeStrings.header;
		body += "<BuildItem3 xmlns=\"" + namespace + "\">";
		body += "<sessionID>" + sessionId + "</sessionID>";
		body += "<floorNr>" + floorNr + "</floorNr>";
		body += "<buildingId>" + buildingId + "</buildingId>";
		body += "<slotId>" + slotId + "</slotId>";
		// The tag is spelled itemtype, all in lower case, unlike the other tags; this exact text
		// is the element name that gets sent.
		body += "<itemtype>" + itemType + "</itemtype>";
		body += "<itemId>" + itemId + "</itemId>";
		// Prices go out as plain decimal ints, one element per currency, in crowns, rubies,
		// sapphires order.
		body += "<priceCrowns>" + priceCrowns + "</priceCrowns>";
		body += "<priceRubies>" + priceRubies + "</priceRubies>";
		body += "<priceSapphires>" + priceSapphires + "</priceSapphires>";
		body += "</BuildItem3>";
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
			// A response that is no longer running counts as a failure, and its code and message
			// pass to the result.
			result.setResult(response.getCode(), response.getMessage());
		}
		else
		{
			/*---------------------------------------*\
			 *              Decode Reply             *
			\*---------------------------------------*/
			String reply = response.value;
			MarkupParser parser = new MarkupParser(reply);
			parser = MarkupParser.findElement(parser, "BuildItem3Result");
			/*---------------------------------------*\
			 *             Parsing Failed            *
			\*---------------------------------------*/
			if (parser == null)
			{
				// -500 means BuildItem3Result was not in the reply.
				result.setResult(-500, "Failed to parse result from soap call.");
			}
			/*---------------------------------------*\
			 *              Parsing Good             *
			\*---------------------------------------*/
			else
			{
				result.value = DecodeText.decode(parser.getChild());
				// Success leaves the result running, the same state that marked the response as
				// good.
				result.markRunning();
			}
		}
	}
}
