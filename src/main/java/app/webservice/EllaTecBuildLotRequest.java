/*
 * Sends the build-lot SOAP call, whose only argument is the session id, and stores the reply as a
 * PlayerState on the task. onComplete builds the envelope, posts it and waits, then sets either
 * the parsed value or the HTTP error on the task.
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
 * Builds a new lot.
 */
public final class EllaTecBuildLotRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;





	private String namespace;
	private String url;

	public EllaTecBuildLotRequest(String url, String namespace, String sessionId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;

		String requestXml = EnvelopeStrings.prefix +
			"<EllaTecBuildLot xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "</EllaTecBuildLot>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "EllaTecBuildLotResult");
			// -500 means the reply has no EllaTecBuildLotResult element.
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// getChild() gives PlayerState.fromXml a parser positioned inside the Result
				// element, not on the element itself. The value is stored before markRunning is
				// called.
				result.value = PlayerState.fromXml(parser.getChild());
				result.markRunning();
			}
		} else {
			// On HTTP failure the task gets the HTTP result's own code and message, so callers see
			// transport errors and -500 parse errors through the same setResult call.
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
