/*
 * Sends a BuildGuest SOAP call with a type and guest id, and stores the decoded answer in the task
 * being completed. onComplete builds the body between EnvelopeStrings.header and footer, posts it
 * through HttpClient as SOAP XML and calls complete on the response. A response that is no longer
 * running has its code and message copied into the result. Otherwise BuildGuestResult is found and
 * its child is decoded with DecodeText.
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

public final class BuildGuestRequest
	implements CompletionListener
{
	/**
	 * Address the envelope is posted to.
	 */
	private String endpoint;
	/**
	 * Written as the xmlns attribute of BuildGuest.
	 */
	private String namespace;
	/*---------------------------------------*\
	 *                 Inputs                *
	\*---------------------------------------*/
	public String sessionId;
	public int type;
	public int guestId;

	/**
	 * type is taken before guestId, and both are int.
	 */
	public BuildGuestRequest(String endpoint, String namespace, String sessionId, int type, int guestId)
	{
		this.endpoint = endpoint;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.guestId = guestId;
	}

	@Override
	public final void onComplete(Task task)
	{
		// The task must be an ObjectResult, or ClassCastException is thrown.
		ObjectResult result = (ObjectResult)(task);
		/*---------------------------------------*\
		 *               Build Body              *
		\*---------------------------------------*/
		String body = EnvelopeStrings.header;
		body += "<BuildGuest xmlns=\"" + namespace + "\">";
		body += "<sessionID>" + sessionId + "</sessionID>";
		body += "<type>" + type + "</type>";
		// The element is named guestID with capital ID, like sessionID, not after the guestId
		// field.
		body += "<guestID>" + guestId + "</guestID>";
		body += "</BuildGuest>";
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
			// Failure path: the response's code and message go straight to the result.
			result.setResult(response.getCode(), response.getMessage());
		}
		else
		{
			/*---------------------------------------*\
			 *              Decode Reply             *
			\*---------------------------------------*/
			String reply = response.value;
			MarkupParser parser = new MarkupParser(reply);
			parser = MarkupParser.findElement(parser, "BuildGuestResult");
			/*---------------------------------------*\
			 *             Parsing Failed            *
			\*---------------------------------------*/
			if (parser == null)
			{
				// -500 reports a reply lacking BuildGuestResult.
				result.setResult(-500, "Failed to parse result from soap call.");
			}
			/*---------------------------------------*\
			 *              Parsing Good             *
			\*---------------------------------------*/
			else
			{
				result.value = DecodeText.decode(parser.getChild());
				// Leaves the result running to signal success, as was read from the response.
				result.markRunning();
			}
		}
	}
}
