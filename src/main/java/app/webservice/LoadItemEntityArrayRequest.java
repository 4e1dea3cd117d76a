/*
 * onComplete posts a LoadItemEntityArray envelope with the session ID and stores the answer,
 * parsed by ItemEntity.parseItemEntity, on the ObjectResult task. Transport errors are recorded on
 * the task as a code and message instead, and a missing result element is recorded as code -500.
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

public final class LoadItemEntityArrayRequest implements CompletionListener {
	public LoadItemEntityArrayRequest(String url, String namespace, String sessionId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public void onComplete(Task task) {
		// The task must be an ObjectResult, or this cast throws ClassCastException.
		ObjectResult result = (ObjectResult)task;
		String content = "";
		content += EnvelopeStrings.HEADER;
		content += "<LoadItemEntityArray xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "</LoadItemEntityArray>";
		content += EnvelopeStrings.FOOTER;

		StringResult post = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		post.execute();
		if (post.hasError()) {
			result.setResult(post.getCode(), post.getMessage());
		} else {
			String answer = post.value;
			MarkupParser parser = new MarkupParser(answer);
			MarkupParser parser2 = MarkupParser.findElement(parser, "LoadItemEntityArrayResult");
			if (parser2 == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				MarkupParser parser3 = parser2.getChild();
				// The stored value is a single ItemEntity, or null when the result element has no
				// child. Repeated child elements overwrite earlier ones within that one entity.
				result.value = ItemEntity.parseItemEntity(parser3);
				// The value is in place before markRunning changes the task state.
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
