/*
 * Sends a FoundBalloon SOAP request with the session id and an amount, then stores the decoded
 * FoundBalloonResult child in the ObjectResult passed to onComplete. Posting and parsing happen
 * inside the listener call. Early returns leave an error code and message on the result.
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

public final class FoundBalloonTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public int amount;
	
	public FoundBalloonTask(final String serviceUrl, final String namespace, final String sessionId, final int amount) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.amount = amount;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		
		String content = EnvelopeStrings.prefix + "<FoundBalloon xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		// The amount is written as its decimal text, so amount 3 becomes <amount>3</amount> and
		// negative values keep their minus sign.
		content += "<amount>" + this.amount + "</amount>";
		content += "</FoundBalloon>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "FoundBalloonResult");
		// A missing FoundBalloonResult element yields -500 and a parse-failure message instead of
		// a value.
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = DecodeText.decode(elem.getChild());
		result.markRunning();
    }
}
