/*
 * Fetches a cache hash for a client version through the GetCacheHash SOAP operation; this request,
 * unlike the others, carries no session id. The text of GetCacheHashResult is parsed as a long
 * into the LongResult given to onComplete. Failures leave the response's code and message, or -500
 * when the element is missing.
 */
package app.webservice;

import app.worker.CompletionListener;
import app.worker.LongResult;
import app.worker.StringResult;
import app.worker.Task;
import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;

public final class GetCacheHashTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public int clientVersion;
	
	public GetCacheHashTask(final String serviceUrl, final String namespace, final int clientVersion) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.clientVersion = clientVersion;
	}

	@Override
	public final void onComplete(Task task) {
		// onComplete is meant only for a task that is a LongResult; any other type fails the cast
		// with ClassCastException.
		LongResult result = (LongResult)task;
		
		String content = EnvelopeStrings.prefix + "<GetCacheHash xmlns=\"" + this.namespace + "\">";
		content += "<clientVersion>" + this.clientVersion + "</clientVersion>";
		content += "</GetCacheHash>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "GetCacheHashResult");
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		String value = elem.getContent();
		// Long.parseLong turns text such as 1234567890123 into that long value. Text that is not a
		// number throws NumberFormatException out of this method.
		result.value = Long.parseLong(value);
		result.markRunning();
    }
}
