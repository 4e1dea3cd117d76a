/*
 * Loads a highscore list through the GetHighscoreSorted SOAP operation, passing the session id, an
 * orderBy code and a maxNr count. onComplete posts the request and locates
 * GetHighscoreSortedResult. It parses that element's child with RewardGiverParser and stores the
 * resulting Object array on the ObjectArrayResult.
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

public final class GetHighscoreSortedTask implements CompletionListener {
	private String serviceUrl;
	private String namespace;
	
	public String sessionId;
	public int orderBy;
	public int maxNr;
	
	public GetHighscoreSortedTask(final String serviceUrl, final String namespace, final String sessionId, final int orderBy, final int maxNr) {
		this.serviceUrl = serviceUrl;
		this.namespace = namespace;
		
		this.sessionId = sessionId;
		this.orderBy = orderBy;
		this.maxNr = maxNr;
	}

	@Override
	public final void onComplete(Task task) {
		ObjectArrayResult result = (ObjectArrayResult)task;
		
		String content = EnvelopeStrings.prefix + "<GetHighscoreSorted xmlns=\"" + this.namespace + "\">";
		// Children go out in the order sessionID, orderBy, maxNr. With orderBy 1 and maxNr 50 the
		// body holds <orderBy>1</orderBy><maxNr>50</maxNr> after the session.
		content += "<sessionID>" + this.sessionId + "</sessionID>";
		content += "<orderBy>" + this.orderBy + "</orderBy>";
		content += "<maxNr>" + this.maxNr + "</maxNr>";
		content += "</GetHighscoreSorted>" + EnvelopeStrings.suffix;
		
		StringResult response = HttpClient.post(this.serviceUrl, content, ContentTypes.SOAP_XML);
		response.complete();
		// On a failed post the response's code and message are copied to the result and the method
		// returns without parsing.
		if (response.isRunning() == false) {
			result.setResult(response.getCode(), response.getMessage());
			return;
		}
		
		String responseContent = response.value;
		MarkupParser envelope = new MarkupParser(responseContent);
		MarkupParser elem = MarkupParser.findElement(envelope, "GetHighscoreSortedResult");
		// A reply lacking GetHighscoreSortedResult gives -500 and a parse-failure message.
		if (elem == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		elem = elem.getChild();

		Object[] parsedValue = RewardGiverParser.parse(elem);		
		result.value = parsedValue;
		result.markRunning();
    }
}
