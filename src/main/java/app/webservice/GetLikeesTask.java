/*
 * Fetches the likees list with the session id through the GetLikees SOAP operation. onComplete
 * posts the envelope and finds GetLikeesResult. It hands that element's getChild to
 * RewardGiverParser and stores the returned Object array on the ObjectArrayResult. Errors are
 * recorded on the result as a code and message.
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

public final class GetLikeesTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	
	public GetLikeesTask(final String serviceUrl, final String namespace, final String sessionId) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectArrayResult result = (ObjectArrayResult)task;
		
		String content = EnvelopeStrings.prefix + "<GetLikees xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		content += "</GetLikees>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		// If the response is not running, its code and message are passed to the result unchanged.
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "GetLikeesResult");
		// Without a GetLikeesResult element the result gets -500 and a parse-failure message.
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		// Parsing starts from what getChild returns rather than from the result element.
		elem = elem.getChild();

		Object[] parsedValue = RewardGiverParser.parse(elem);		
		result.value = parsedValue;
		result.markRunning();
    }
}
