/*
 * Retrieves pending friend requests through the GetFriendRequests SOAP operation, sending only the
 * session id. onComplete posts the envelope and finds GetFriendRequestsResult. It passes what that
 * element's getChild returns to RewardGiverParser and stores the returned array on the
 * ObjectArrayResult. A failed post or missing element records an error code and message instead.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.ObjectArrayResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class GetFriendRequestsTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	
	public GetFriendRequestsTask(final String serviceUrl, final String namespace, final String sessionId) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectArrayResult result = (ObjectArrayResult)task;
		
		String content = EnvelopeStrings.prefix + "<GetFriendRequests xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		content += "</GetFriendRequests>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "GetFriendRequestsResult");
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		// The parser receives what getChild returns, not the result element itself.
		elem = elem.getChild();

		// Whatever array RewardGiverParser returns is stored as is and the result is marked
		// running.
		Object[] parsedValue = RewardGiverParser.parse(elem);		
		result.value = parsedValue;
		result.markRunning();
    }
}
