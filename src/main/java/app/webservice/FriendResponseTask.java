/*
 * Answers a friend request through the FriendResponse SOAP operation, sending the friend id and an
 * accept flag with the session. The reply's FriendResponseResult text is parsed as an int into the
 * IntResult that onComplete receives. A failed post copies the response's code and message, and a
 * missing element records -500.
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

public final class FriendResponseTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public int friendId;
	public boolean accept;
	
	public FriendResponseTask(final String serviceUrl, final String namespace, final String sessionId, final int friendId, final boolean accept) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.friendId = friendId;
		this.accept = accept;
	}

	@Override
	public final void onComplete(Task task) {
		IntResult result = (IntResult)task;
		
		String content = EnvelopeStrings.prefix + "<FriendResponse xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		content += "<friendID>" + this.friendId + "</friendID>";
		// The boolean is concatenated as Java text, so accept true sends <accept>true</accept> and
		// false sends <accept>false</accept>.
		content += "<accept>" + this.accept + "</accept>";
		content += "</FriendResponse>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "FriendResponseResult");
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The element's text content is read directly, not decoded. Non-numeric text makes
		// Integer.parseInt throw NumberFormatException, which is not caught here, so it leaves
		// onComplete.
		String value = elem.getContent();
		result.value = Integer.parseInt(value);
		result.markRunning();
    }
}
