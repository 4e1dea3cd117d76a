/*
 * Builds and posts a DeleteEllaTecAttraction SOAP envelope from the session id and attraction
 * number, then fills the completing ObjectResult from the reply. The web result's code and message
 * are copied when it is no longer running after complete(). Otherwise the
 * DeleteEllaTecAttractionResult element is looked up, its child is parsed by PlayerState.fromXml,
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

/**
 * Sends DeleteEllaTecAttraction for attractionNr; on success the task holds the parsed player
 * state.
 */
public final class DeleteEllaTecAttractionRequest implements CompletionListener
{
	public DeleteEllaTecAttractionRequest(String url, String namespace, String sessionID, int attractionNr)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionID = sessionID;
		this.attractionNr = attractionNr;
	}
	
	@Override
	public final void onComplete(Task task)
	{
		ObjectResult result = (ObjectResult) task;
		
		String request = EnvelopeStrings.START + "<DeleteEllaTecAttraction xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionID + "</sessionID>";
		// attractionNr is sent as a plain number with no range check here.
		request += "<attractionNr>" + attractionNr + "</attractionNr>";
		request += "</DeleteEllaTecAttraction>";
		request += EnvelopeStrings.END;

		StringResult webResult = HttpClient.post(url, request, ContentTypes.SOAP_XML);
		webResult.complete();

		if (!webResult.isRunning())
		{
			result.setResult(webResult.getCode(), webResult.getMessage());
			return;
		}

		String xml = webResult.value;
		MarkupParser parser = MarkupParser.findElement(new MarkupParser(xml), "DeleteEllaTecAttractionResult");
		if (parser == null)
		{
			// -500 marks a reply without a DeleteEllaTecAttractionResult element.
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = PlayerState.fromXml(parser.getChild());
		result.markRunning();
	}

	public String sessionID;
	public int attractionNr;

	private String url;
	private String namespace;
}
