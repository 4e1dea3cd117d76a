/*
 * Sends a BuildBuffet2 SOAP call built from the public inputs and stores the decoded answer in the
 * task being completed. onComplete works in a fixed order. It wraps the fields between
 * EnvelopeStrings.header and footer, posts the text through HttpClient as SOAP XML and calls
 * complete on the response. It then either copies the HTTP failure code and message into the
 * result, or finds BuildBuffet2Result and passes its child to DecodeText.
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

public final class BuildBuffetRequest
	implements CompletionListener
{
	/**
	 * Address the envelope is posted to; only the constructor sets it.
	 */
	private String endpoint;
	/**
	 * Written as the xmlns attribute of the BuildBuffet2 element.
	 */
	private String namespace;
	/*---------------------------------------*\
	 *                 Inputs                *
	\*---------------------------------------*/
	public String sessionId;
	public int buffetId;
	public int floorNr;
	public int buildingId;

	public BuildBuffetRequest(String endpoint, String namespace, String sessionId, int buffetId, int floorNr, int buildingId)
	{
		this.endpoint = endpoint;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.buffetId = buffetId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
	}

	@Override
	public final void onComplete(Task task)
	{
		// The listener must be attached to an ObjectResult task; any other Task type throws
		// ClassCastException here.
		ObjectResult result = (ObjectResult)(task);
		/*---------------------------------------*\
		 *               Build Body              *
		\*---------------------------------------*/
		String body = EnvelopeStrings.header;
		body += "<BuildBuffet2 xmlns=\"" + namespace + "\">";
		body += "<sessionID>" + sessionId + "</sessionID>";
		body += "<buffetId>" + buffetId + "</buffetId>";
		body += "<floorNr>" + floorNr + "</floorNr>";
		body += "<buildingId>" + buildingId + "</buildingId>";
		body += "</BuildBuffet2>";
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
			// A response that is no longer running after complete() is the failure case, and its
			// code and message are passed on unchanged.
			result.setResult(response.getCode(), response.getMessage());
		}
		else
		{
			/*---------------------------------------*\
			 *              Decode Reply             *
			\*---------------------------------------*/
			String reply = response.value;
			MarkupParser parser = new MarkupParser(reply);
			parser = MarkupParser.findElement(parser, "BuildBuffet2Result");
			/*---------------------------------------*\
			 *             Parsing Failed            *
			\*---------------------------------------*/
			if (parser == null)
			{
				// -500 marks a reply that came back but holds no BuildBuffet2Result element.
				result.setResult(-500, "Failed to parse result from soap call.");
			}
			/*---------------------------------------*\
			 *              Parsing Good             *
			\*---------------------------------------*/
			else
			{
				// On success the result is marked running, the same state this method reads from
				// the response as success.
				result.value = DecodeText.decode(parser.getChild());
				result.markRunning();
			}
		}
	}
}
