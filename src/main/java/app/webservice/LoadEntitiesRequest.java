/*
 * onComplete builds the EllaTecLoadEntities envelope with only the session ID, posts it
 * synchronously, and hands the result element's child to RanchCache.parse. A transport error or a
 * missing result element goes onto the task as a code and message instead of a value.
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

/**
 * Posts a EllaTecLoadEntities call for one session and stores the parsed answer on the
 * completing task.
 */
public final class LoadEntitiesRequest implements CompletionListener {
	public LoadEntitiesRequest(String url, String namespace, String sessionId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public void onComplete(Task task) {
		// The completing task must be an ObjectResult, otherwise this cast throws
		// ClassCastException.
		ObjectResult result = (ObjectResult)task;
		String content = "";
		content += EnvelopeStrings.HEADER;
		content += "<EllaTecLoadEntities xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "</EllaTecLoadEntities>";
		content += EnvelopeStrings.FOOTER;

		StringResult post = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		post.execute();
		if (post.hasError()) {
			// The client's error code and message are copied unchanged, and the response body is
			// not examined.
			result.setResult(post.getCode(), post.getMessage());
		} else {
			String answer = post.value;
			MarkupParser parser = new MarkupParser(answer);
			MarkupParser parser2 = MarkupParser.findElement(parser, "EllaTecLoadEntitiesResult");
			if (parser2 == null) {
				// -500 marks the case where a response arrived but had no
				// EllaTecLoadEntitiesResult element.
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				MarkupParser parser3 = parser2.getChild();
				result.value = RanchCache.parse(parser3);
				// value is assigned before markRunning, so the parsed result is present when the
				// state changes.
				result.markRunning();
			}
		}
	}

	// request parameter
	private String url;
	private String namespace;

	// request attributes
	public String sessionId;
}
