/*
 * All of the network work happens inside onComplete. It concatenates a SOAP envelope from the
 * stored session, shop number and payment, and posts it synchronously. It then writes either the
 * HTTP error or the decoded result onto the task that triggered it. That task must be an
 * ObjectResult, or the cast throws ClassCastException.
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
 * Posts a EllaTecFinishShop SOAP call when its task completes and stores the decoded answer on
 * that same task object.
 */
public final class FinishShopRequest implements CompletionListener {
	public FinishShopRequest(String url, String namespace, String sessionId, short shopNr, int payment) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.shopNr = shopNr;
		this.payment = payment;
	}

	@Override
	public void onComplete(Task task) {
		ObjectResult result = (ObjectResult)task;
		String content = "";
		content += EnvelopeStrings.HEADER;
		content += "<EllaTecFinishShop xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// Numbers are written in decimal, so shopNr 3 and payment 150 give
		// <shopNr>3</shopNr><payment>150</payment>.
		content += "<shopNr>" + shopNr + "</shopNr>";
		content += "<payment>" + payment + "</payment>";
		content += "</EllaTecFinishShop>";
		content += EnvelopeStrings.FOOTER;

		StringResult post = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		// The post runs here, on the thread that calls onComplete, before its error state or value
		// is read.
		post.execute();
		if (post.hasError()) {
			result.setResult(post.getCode(), post.getMessage());
		} else {
			String answer = post.value;
			MarkupParser parser = new MarkupParser(answer);
			MarkupParser parser2 = MarkupParser.findElement(parser, "EllaTecFinishShopResult");
			if (parser2 == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				MarkupParser parser3 = parser2.getChild();
				result.value = DecodeText.decode(parser3);
				// value is assigned before markRunning, so the decoded result is in place before
				// the task's state changes.
				result.markRunning();
			}
		}
	}

	// request parameter
	private String url;
	private String namespace;

	// request attributes
	public String sessionId;
	public short shopNr;
	public int payment;
}
