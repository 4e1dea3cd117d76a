/*
 * onComplete builds the EllaTecFoundBalloon envelope from the session ID and amount by string
 * concatenation and posts it as SOAP XML. It then either copies the transport error code and
 * message onto the task, or stores DecodeText's reading of the result element's child. The public
 * request fields are read only when onComplete runs, so changes made before then are what gets
 * sent.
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
 * Posts a EllaTecFoundBalloon SOAP call when its task completes and stores the decoded answer
 * on that task.
 */
public final class FoundBalloonRequest implements CompletionListener {
	public FoundBalloonRequest(String url, String namespace, String sessionId, int amount) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.amount = amount;
	}

	@Override
	public void onComplete(Task task) {
		// Only ObjectResult tasks work here; any other Task type makes this cast throw
		// ClassCastException.
		ObjectResult result = (ObjectResult)task;
		String content = "";
		content += EnvelopeStrings.HEADER;
		content += "<EllaTecFoundBalloon xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "<amount>" + amount + "</amount>";
		content += "</EllaTecFoundBalloon>";
		content += EnvelopeStrings.FOOTER;

		StringResult post = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		post.execute();
		if (post.hasError()) {
			// A transport failure passes the client's own code and message through unchanged, and
			// no parsing is attempted.
			result.setResult(post.getCode(), post.getMessage());
		} else {
			String answer = post.value;
			MarkupParser parser = new MarkupParser(answer);
			// A response without EllaTecFoundBalloonResult is reported as code -500 instead of
			// a value.
			MarkupParser parser2 = MarkupParser.findElement(parser, "EllaTecFoundBalloonResult");
			if (parser2 == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				MarkupParser parser3 = parser2.getChild();
				result.value = DecodeText.decode(parser3);
				// markRunning follows the value assignment, so the result is set before the task's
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
	public int amount;
}
