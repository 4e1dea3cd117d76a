/*
 * Asks the service for the next timestamp of a session and stores it as a long on a LongResult
 * task. onComplete posts a SOAP envelope that holds only the session id, waits, and reads the text
 * of the GetNextTimestampResult element.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.LongResult;
import app.worker.StringResult;
import app.worker.Task;

/**
 * Returns the next timestamp.
 */
public final class GetNextTimestampRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;





	private String namespace;
	private String url;

	public GetNextTimestampRequest(String url, String namespace, String sessionId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onComplete(Task task) {
		LongResult result = (LongResult)task;

		String requestXml = EnvelopeStrings.prefix +
			"<GetNextTimestamp xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "</GetNextTimestamp>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "GetNextTimestampResult");
			// -500 marks a reply that has no GetNextTimestampResult element, as opposed to an HTTP
			// failure, which keeps the HTTP code.
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// Long.parseLong throws NumberFormatException for text that is not a decimal long,
				// and nothing here catches it, so neither setResult nor markRunning is reached
				// then.
				result.value = Long.parseLong(parser.getContent());
				result.markRunning();
			}
		} else {
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
