/*
 * Retrieves a message list for a language id through GetMessageList, sending the session alongside
 * it. The reply's GetMessageListResult element is stepped into with getChild and passed to
 * ItemListParser. The single object that parser returns is stored on the ObjectResult that
 * onComplete receives. Failed posts and missing elements leave an error code and message instead.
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

public final class GetMessageListTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public int languageId;
	
	public GetMessageListTask(final String serviceUrl, final String namespace, final String sessionId, final int languageId) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.languageId = languageId;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		
		String content = EnvelopeStrings.prefix + "<GetMessageList xmlns=\"" + this.namespace + "\">";
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		// languageId is written under the tag languageID, so languageId 2 becomes
		// <languageID>2</languageID>.
		content += "<languageID>" + this.languageId + "</languageID>";
		content += "</GetMessageList>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		// A non-running response means failure; its code and message are copied across.
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "GetMessageListResult");
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		elem = elem.getChild();

		// ItemListParser returns a single object rather than an array, so the result type here is
		// ObjectResult.
		Object parsedValue = ItemListParser.parse(elem);		
		result.value = parsedValue;
		result.markRunning();
    }
}
