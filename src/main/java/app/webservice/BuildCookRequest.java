/*
 * Sends a BuildCook2 SOAP call for a cook on a given floor and building, and stores the decoded
 * answer in the task being completed. onComplete concatenates the inputs between
 * EnvelopeStrings.header and footer, posts the text through HttpClient as SOAP XML and calls
 * complete on the response. A response that is no longer running gives its code and message to the
 * result. Otherwise the child of BuildCook2Result is decoded with DecodeText.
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

public final class BuildCookRequest
	implements CompletionListener
{
	/**
	 * Address the envelope is posted to.
	 */
	private String endpoint;
	/**
	 * Used as the xmlns attribute of BuildCook2.
	 */
	private String namespace;
	/*---------------------------------------*\
	 *                 Inputs                *
	\*---------------------------------------*/
	public String sessionId;
	public int cookId;
	public int floorNr;
	public int buildingId;

	/**
	 * cookId, floorNr and buildingId are all int, so keep this order when calling.
	 */
	public BuildCookRequest(String endpoint, String namespace, String sessionId, int cookId, int floorNr, int buildingId)
	{
		this.endpoint = endpoint;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.cookId = cookId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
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
		body += "<BuildCook2 xmlns=\"" + namespace + "\">";
		body += "<sessionID>" + sessionId + "</sessionID>";
		body += "<cookId>" + cookId + "</cookId>";
		body += "<floorNr>" + floorNr + "</floorNr>";
		body += "<buildingId>" + buildingId + "</buildingId>";
		body += "</BuildCook2>";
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
			// The response counts as failed once it has stopped running, and its code and message
			// are copied over.
			result.setResult(response.getCode(), response.getMessage());
		}
		else
		{
			/*---------------------------------------*\
			 *              Decode Reply             *
			\*---------------------------------------*/
			String reply = response.value;
			MarkupParser parser = new MarkupParser(reply);
			parser = MarkupParser.findElement(parser, "BuildCook2Result");
			/*---------------------------------------*\
			 *             Parsing Failed            *
			\*---------------------------------------*/
			if (parser == null)
			{
				// -500 signals that BuildCook2Result was not found in the reply.
				result.setResult(-500, "Failed to parse result from soap call.");
			}
			/*---------------------------------------*\
			 *              Parsing Good             *
			\*---------------------------------------*/
			else
			{
				result.value = DecodeText.decode(parser.getChild());
				// Success leaves the result running, matching how the response's state was judged.
				result.markRunning();
			}
		}
	}
}
