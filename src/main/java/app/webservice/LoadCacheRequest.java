/*
 * Fetches the cache payload. onComplete posts an EllaTecLoadCache envelope carrying clientVersion,
 * turns the result element's child into a StaticData through StaticData.parseStaticData, and
 * stores it on the ObjectResult task. Transport errors are recorded on the task as a code and
 * message instead.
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
 * Requests EllaTecLoadCache with only the client version; unlike the other calls, no session ID
 * is sent.
 */
public final class LoadCacheRequest implements CompletionListener {
	public LoadCacheRequest(String url, String namespace, int clientVersion) {
		this.url = url;
		this.namespace = namespace;
		this.clientVersion = clientVersion;
	}

	@Override
	public void onComplete(Task task) {
		// The task must be an ObjectResult; any other Task type makes this cast throw
		// ClassCastException.
		ObjectResult result = (ObjectResult)task;
		String content = "";
		content += EnvelopeStrings.HEADER;
		content += "<EllaTecLoadCache xmlns=\"" + namespace + "\">";
		content += "<clientVersion>" + clientVersion + "</clientVersion>";
		content += "</EllaTecLoadCache>";
		content += EnvelopeStrings.FOOTER;

		StringResult post = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		post.execute();
		if (post.hasError()) {
			// A transport error skips parsing entirely, and the task carries the client's code and
			// message.
			result.setResult(post.getCode(), post.getMessage());
		} else {
			String answer = post.value;
			MarkupParser parser = new MarkupParser(answer);
			// A missing EllaTecLoadCacheResult element is reported as code -500.
			MarkupParser parser2 = MarkupParser.findElement(parser, "EllaTecLoadCacheResult");
			if (parser2 == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				MarkupParser parser3 = parser2.getChild();
				// parseStaticData returns null for a null child parser, so a result element with
				// no child still completes, with a null value.
				result.value = StaticData.parseStaticData(parser3);
				// The value is set before markRunning changes the task state.
				result.markRunning();
			}
		}
	}

	// request parameters
	private String url;
	private String namespace;

	// request attributes
	public int clientVersion;
}
