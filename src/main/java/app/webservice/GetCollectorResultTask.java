/*
 * Queries GetCollectorResult with the session id and a win-request flag, and stores the integer in
 * the reply's GetCollectorResultResult element on the IntResult passed to onComplete. The response
 * element name repeats Result because the operation name already ends in Result. Failed posts and
 * missing elements end early with an error code and message.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.IntResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class GetCollectorResultTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public boolean winRequest;
	
	public GetCollectorResultTask(final String serviceUrl, final String namespace, final String sessionId, final boolean winRequest) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.winRequest = winRequest;
	}

	@Override
	public final void onComplete(Task task) {
		IntResult result = (IntResult)task;
		
		String content = EnvelopeStrings.prefix + "<GetCollectorResult xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		// The flag is concatenated as true or false text, for example
		// <winRequest>true</winRequest>.
		content += "<winRequest>" + this.winRequest + "</winRequest>";
		content += "</GetCollectorResult>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		// When the response is not running, its code and message are copied over and parsing is
		// skipped.
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "GetCollectorResultResult");
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		String value = elem.getContent();
		// The raw element text must be a decimal int; otherwise Integer.parseInt throws
		// NumberFormatException, which propagates out of onComplete.
		result.value = Integer.parseInt(value);
		result.markRunning();
    }
}
