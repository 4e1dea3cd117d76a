/*
 * Requests the LoadStaticData2 operation with the session ID and client version when its task
 * completes. It stores ValueParser.parse's reading of the LoadStaticData2Result child on the
 * ObjectResult task. A transport error or a missing result element is recorded as a code and
 * message instead of a value.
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

public final class LoadStaticDataRequest implements CompletionListener {
	public LoadStaticDataRequest(String url, String namespace, String sessionId, int clientVersion) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.clientVersion = clientVersion;
	}

	@Override
	public void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		String content = "";
		content += EnvelopeStrings.HEADER;
		// The operation and result element names both carry the 2 suffix. Changing one without the
		// other makes every answer end with code -500.
		content += "<LoadStaticData2 xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "<clientVersion>" + clientVersion + "</clientVersion>";
		content += "</LoadStaticData2>";
		content += EnvelopeStrings.FOOTER;

		StringResult post = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		post.execute();
		if (post.hasError()) {
			// A transport failure copies the client's code and message and skips parsing.
			result.setResult(post.getCode(), post.getMessage());
		} else {
			String answer = post.value;
			MarkupParser parser = new MarkupParser(answer);
			MarkupParser parser2 = MarkupParser.findElement(parser, "LoadStaticData2Result");
			if (parser2 == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				MarkupParser parser3 = parser2.getChild();
				result.value = ValueParser.parse(parser3);
				// value is set before markRunning so the parsed data exists when the state
				// changes.
				result.markRunning();
			}
		}
	}

	// request parameters
	private String url;
	private String namespace;

	// request attributes
	public String sessionId;
	public int clientVersion;
}
