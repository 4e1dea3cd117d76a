/*
 * Sends a BuildBuilding SOAP call for one building id and stores the decoded answer in the task
 * being completed. onComplete wraps the session and building id between EnvelopeStrings.header and
 * footer, then posts the text through HttpClient as SOAP XML. On an HTTP failure it copies the
 * response code and message into the result. Otherwise it looks for BuildBuildingResult and
 * decodes its first child with DecodeText.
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

public final class BuildBuildingRequest
	implements CompletionListener
{
	/**
	 * Address the envelope is posted to.
	 */
	private String endpoint;
	/**
	 * Becomes the xmlns attribute of the BuildBuilding element.
	 */
	private String namespace;
	/*---------------------------------------*\
	 *                 Inputs                *
	\*---------------------------------------*/
	public String sessionId;
	/**
	 * Stored as a short; string concatenation writes it in decimal, so a negative value is sent
	 * with its minus sign.
	 */
	public short buildingId;

	public BuildBuildingRequest(String endpoint, String namespace, String sessionId, short buildingId)
	{
		this.endpoint = endpoint;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.buildingId = buildingId;
	}

	@Override
	public final void onComplete(Task task)
	{
		// Throws ClassCastException if the completing task is not an ObjectResult.
		ObjectResult result = (ObjectResult)(task);
		/*---------------------------------------*\
		 *               Build Body              *
		\*---------------------------------------*/
		String body = EnvelopeStrings.header;
		body += "<BuildBuilding xmlns=\"" + namespace + "\">";
		body += "<sessionID>" + sessionId + "</sessionID>";
		body += "<buildingId>" + buildingId + "</buildingId>";
		body += "</BuildBuilding>";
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
			// The response is treated as failed when it stops running after complete(); its code
			// and message are carried over as they are.
			result.setResult(response.getCode(), response.getMessage());
		}
		else
		{
			/*---------------------------------------*\
			 *              Decode Reply             *
			\*---------------------------------------*/
			String reply = response.value;
			MarkupParser parser = new MarkupParser(reply);
			parser = MarkupParser.findElement(parser, "BuildBuildingResult");
			/*---------------------------------------*\
			 *             Parsing Failed            *
			\*---------------------------------------*/
			if (parser == null)
			{
				// -500 is the code for a reply that lacks BuildBuildingResult.
				result.setResult(-500, "Failed to parse result from soap call.");
			}
			/*---------------------------------------*\
			 *              Parsing Good             *
			\*---------------------------------------*/
			else
			{
				result.value = DecodeText.decode(parser.getChild());
				// Marking the result running signals success, the same way the response's running
				// state was read above.
				result.markRunning();
			}
		}
	}

}
