/*
 * Requests the friends list sorted by an integer orderBy code through GetFriendsListSorted. The
 * reply's GetFriendsListSortedResult element is stepped into with getChild and handed to
 * RewardGiverParser. The returned Object array is stored on the ObjectArrayResult cast from the
 * completed task. Failures leave the response's code and message, or -500 with a parse-failure
 * message.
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

public final class GetFriendsListSortedTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public int orderBy;
	
	public GetFriendsListSortedTask(final String serviceUrl, final String namespace, final String sessionId, final int orderBy) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.orderBy = orderBy;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectArrayResult result = (ObjectArrayResult)task;
		
		String content = EnvelopeStrings.prefix + "<GetFriendsListSorted xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		// orderBy is sent as its decimal text and is not checked here; the meaning of each value
		// is left to the service.
		content += "<orderBy>" + this.orderBy + "</orderBy>";
		content += "</GetFriendsListSorted>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		// A response that is not running is reported through the result's code and message, and no
		// array is set.
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "GetFriendsListSortedResult");
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		// The parser works on the element returned by getChild, not on the result wrapper.
		elem = elem.getChild();

		Object[] parsedValue = RewardGiverParser.parse(elem);		
		result.value = parsedValue;
		result.markRunning();
    }
}
