/*
 * Sends the build-attraction SOAP call, naming an attraction type and the attraction number to
 * build it at, and stores the reply as a PlayerState on the task. onComplete does all the work in
 * order: it builds the envelope, posts it and waits, then puts either the parsed value or the HTTP
 * error code and message on the task.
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
 * Builds the given attraction into the given attraction slot.
 */
public final class EllaTecBuildAttractionRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;
	/** The type of attraction.  */
	public int type;
	/** The attraction Nr.  */
	public int attractionNr;





	private String namespace;
	private String url;

	public EllaTecBuildAttractionRequest(String url, String namespace, String sessionId, int type, int attractionNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;

		// The operation element and the Result element looked up below must share the base name
		// EllaTecBuildAttraction, or every reply ends with -500.
		String requestXml = EnvelopeStrings.prefix +
			"<EllaTecBuildAttraction xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "<type>" + type + "</type>";
		requestXml += "<attractionNr>" + attractionNr + "</attractionNr>";
		requestXml += "</EllaTecBuildAttraction>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		// complete() is called before isRunning() is read, and the success path below is taken
		// only when isRunning() is true afterwards.
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "EllaTecBuildAttractionResult");
			// -500 means the reply has no EllaTecBuildAttractionResult element.
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				result.value = PlayerState.fromXml(parser.getChild());
				result.markRunning();
			}
		} else {
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
