/*
 * Sends a BuildFloor2 SOAP call with a floor type and building id, and stores the decoded answer
 * in the task being completed. onComplete puts the inputs between EnvelopeStrings.header and
 * footer, posts the text through HttpClient as SOAP XML and calls complete on the response. A
 * response that is no longer running gives its code and message to the result. Otherwise
 * BuildFloor2Result is located and its child is decoded with DecodeText.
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

public final class BuildFloorRequest
	implements CompletionListener
{
	/**
	 * Address the envelope is posted to.
	 */
	private String endpoint;
	/**
	 * Written as the xmlns attribute of BuildFloor2.
	 */
	private String namespace;
	/*---------------------------------------*\
	 *                 Inputs                *
	\*---------------------------------------*/
	public String sessionId;
	public int type;
	public int buildingId;

	/**
	 * type comes before buildingId; both are int, so a swap would not be caught at compile time.
	 */
	public BuildFloorRequest(String endpoint, String namespace, String sessionId, int type, int buildingId)
	{
		this.endpoint = endpoint;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.buildingId = buildingId;
	}

	@Override
	public final void onComplete(Task task)
	{
		// The completing task must be an ObjectResult; otherwise ClassCastException.
		ObjectResult result = (ObjectResult)(task);
		/*---------------------------------------*\
		 *               Build Body              *
		\*---------------------------------------*/
		String body = EnvelopeStrings.header;
		body += "<BuildFloor2 xmlns=\"" + namespace + "\">";
		body += "<sessionID>" + sessionId + "</sessionID>";
		body += "<type>" + type + "</type>";
		body += "<buildingId>" + buildingId + "</buildingId>";
		body += "</BuildFloor2>";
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
			// Failure case: the code and message from the response are passed to the result.
			result.setResult(response.getCode(), response.getMessage());
		}
		else
		{
			/*---------------------------------------*\
			 *              Decode Reply             *
			\*---------------------------------------*/
			String reply = response.value;
			MarkupParser parser = new MarkupParser(reply);
			parser = MarkupParser.findElement(parser, "BuildFloor2Result");
			/*---------------------------------------*\
			 *             Parsing Failed            *
			\*---------------------------------------*/
			if (parser == null)
			{
				// -500 stands for a reply without a BuildFloor2Result element.
				result.setResult(-500, "Failed to parse result from soap call.");
			}
			/*---------------------------------------*\
			 *              Parsing Good             *
			\*---------------------------------------*/
			else
			{
				result.value = DecodeText.decode(parser.getChild());
				// Marks success by leaving the result running, as the response was read.
				result.markRunning();
			}
		}
	}
}
