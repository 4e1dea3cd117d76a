/*
 * Fetches the response data kept for a session and stores it as a PlayerState on an ObjectResult
 * task. onComplete sends a SOAP envelope holding just the session id and waits on the HTTP post,
 * then parses GetResponseResult or records the failure.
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
 * Returns the response associated with the given session id.
 */
public final class GetResponseRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;





	private String namespace;
	private String url;

	public GetResponseRequest(String url, String namespace, String sessionId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;

		String requestXml = EnvelopeStrings.prefix +
			"<GetResponse xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "</GetResponse>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "GetResponseResult");
			// -500 is kept for a reply that lacks GetResponseResult; every HTTP failure goes to
			// the else branch with its own code.
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// PlayerState.fromXml receives a parser for the children of the Result element,
				// and the value is set before markRunning.
				result.value = PlayerState.fromXml(parser.getChild());
				result.markRunning();
			}
		} else {
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
