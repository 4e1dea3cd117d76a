/*
 * onComplete assembles an EllaTecReplaceAttraction envelope from the session ID, type and
 * attractionNr, and posts it synchronously as SOAP XML. It then records either the transport error
 * or DecodeText's decoding of the result element's child on the ObjectResult task. The request
 * attributes are public fields read only inside onComplete, so values changed before the task
 * completes are the ones sent.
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
 * Posts a EllaTecReplaceAttraction call with the attraction type and number and stores the
 * decoded answer on the task.
 */
public final class ReplaceAttractionRequest implements CompletionListener {
	public ReplaceAttractionRequest(String url, String namespace, String sessionId, int type, int attractionNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}

	@Override
	public void onComplete(Task task) {
		// Any Task that is not an ObjectResult makes this cast throw ClassCastException.
		ObjectResult result = (ObjectResult)task;
		String content = "";
		content += EnvelopeStrings.HEADER;
		content += "<EllaTecReplaceAttraction xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// With type 2 and attractionNr 7 the body holds
		// <type>2</type><attractionNr>7</attractionNr>.
		content += "<type>" + type + "</type>";
		content += "<attractionNr>" + attractionNr + "</attractionNr>";
		content += "</EllaTecReplaceAttraction>";
		content += EnvelopeStrings.FOOTER;

		StringResult post = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		post.execute();
		if (post.hasError()) {
			// The client's error code and message are copied unchanged and the body is not parsed.
			result.setResult(post.getCode(), post.getMessage());
		} else {
			String answer = post.value;
			MarkupParser parser = new MarkupParser(answer);
			// If the response lacks EllaTecReplaceAttractionResult, the task gets code -500 and
			// no value.
			MarkupParser parser2 = MarkupParser.findElement(parser, "EllaTecReplaceAttractionResult");
			if (parser2 == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				MarkupParser parser3 = parser2.getChild();
				result.value = DecodeText.decode(parser3);
				// markRunning runs only after the decoded value has been stored.
				result.markRunning();
			}
		}
	}

	// request parameter
	private String url;
	private String namespace;

	// request attributes
	public String sessionId;
	public int type;
	public int attractionNr;
}
