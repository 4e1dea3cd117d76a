/*
 * Posts a DismissGuest SOAP request carrying the session and guest id when its listener fires. The
 * reply is parsed for a DismissGuestResult element, and the decoded child of that element is
 * stored in the ObjectResult. Transport failures and a missing element end the call early with an
 * error code on the result instead.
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

public final class DismissGuestTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public int guestId;
	
	public DismissGuestTask(final String serviceUrl, final String namespace, final String sessionId, final int guestId) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.guestId = guestId;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		
		String content = EnvelopeStrings.prefix + "<DismissGuest xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		// The field guestId goes out under the tag guestID, so guestId 12 is written as
		// <guestID>12</guestID>.
		content += "<guestID>" + this.guestId + "</guestID>";
		content += "</DismissGuest>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "DismissGuestResult");
		// When findElement returns null, the result gets -500 and a parse-failure message rather
		// than a value.
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		result.value = DecodeText.decode(elem.getChild());
		result.markRunning();
    }
}
