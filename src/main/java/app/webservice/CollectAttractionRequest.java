/*
 * Wraps one attraction number and a session id in a SOAP EllaTecCollectAttraction envelope, posts
 * it, and parses the EllaTecCollectAttractionResult element of the reply into a PlayerState stored
 * as the task's value. The task is marked running only after that parse. A failed post instead
 * passes the HTTP result's code and message to setResult.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

/**
 * Sends the EllaTecCollectAttraction call for one attraction number and stores the returned
 * PlayerState on the completed task.
 */
public final class CollectAttractionRequest implements CompletionListener {

	public String sessionId;
	/**
	 * Held as a short, so the number sent lies in -32768..32767 and is written as plain decimal
	 * text.
	 */
	public short attractionNr;

	private String url;
	private String namespace;

	public CollectAttractionRequest(String url, String namespace, String sessionId, short attractionNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		String content = EnvelopeStrings.start + "<EllaTecCollectAttraction xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "<attractionNr>" + attractionNr + "</attractionNr>";
		content += "</EllaTecCollectAttraction>";
		content += EnvelopeStrings.end;

		StringResult res = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		// complete() is called before isRunning() is read, so the check sees the state complete()
		// leaves behind; if the result is not running, nothing is parsed.
		res.complete();
		if (!res.isRunning()) {
			result.setResult(res.getCode(), res.getMessage());
			return;
		}

		String resultText = res.value;

		MarkupParser parser = new MarkupParser(resultText);
		parser = MarkupParser.findElement(parser, "EllaTecCollectAttractionResult");
		// A reply without a EllaTecCollectAttractionResult element is reported as code -500.
		if (parser == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		parser = parser.getChild();
		result.value = PlayerState.fromXml(parser);

		result.markRunning();
	}

}
