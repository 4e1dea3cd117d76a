/*
 * Asks the message service, through the isUnreadMessage SOAP call, whether the session has unread
 * messages and stores the answer as a boolean in the triggering task. Transport errors are copied
 * over, and a missing result element gives code -500.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.BoolResult;
import app.worker.CompletionListener;
import app.worker.StringResult;
import app.worker.Task;

/** Holds the arguments of the isUnreadMessage SOAP call and performs it **/
public final class UnreadMessageRequest implements CompletionListener {

	private String endpointUrl;
	private String namespace;
	
	public String sessionId;
	
	/** Init request arguments */
	public UnreadMessageRequest(final String endpointUrl, final String namespace, final String sessionId) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onComplete(final Task task) {
		// Only a BoolResult task fits this cast.
		final BoolResult boolResult = (BoolResult)task;

		String content = EnvelopeStrings.start;
		content += "<isUnreadMessage xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";

		content += "</isUnreadMessage>";
		content += EnvelopeStrings.end;
		
		final StringResult xmlResult = HttpClient.post(endpointUrl, content, ContentTypes.SOAP_XML);

		xmlResult.complete();

		// A failed post skips parsing and passes its code and message to the task.
		if(xmlResult.isRunning() == false) {
			boolResult.setResult(xmlResult.getCode(), xmlResult.getMessage());
			
			return;
		}

		MarkupParser p = new MarkupParser(xmlResult.value);
		p = MarkupParser.findElement(p, "isUnreadMessageResult");
		if(p == null) {
			boolResult.setResult(-500, "Failed to parse result from soap call.");
			
			return;
		}

		// The comparison ignores case, so "True" or "TRUE" give true, while any other text, such
		// as "1" or "false", gives false.
		boolResult.value = "true".equals(p.getContent().toLowerCase());
		
		boolResult.markRunning();
		return;
	}
}
