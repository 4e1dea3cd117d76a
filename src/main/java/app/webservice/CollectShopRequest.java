/*
 * Posts a SOAP EllaTecCollectShop envelope holding a session id and a shop number, then reads the
 * PlayerState out of the EllaTecCollectShopResult element. Outcomes land on the ObjectResult
 * handed to onComplete: the post's code and message when the post is not running, code -500 when
 * the element is absent, and otherwise value plus markRunning.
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
 * Sends the EllaTecCollectShop call for one shop number and stores the returned PlayerState on
 * the completed task.
 */
public final class CollectShopRequest implements CompletionListener {

	public String sessionId;
	public short shopNr;

	private String url;
	private String namespace;

	public CollectShopRequest(String url, String namespace, String sessionId, short shopNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.shopNr = shopNr;
	}

	@Override
	public final void onComplete(Task task) {
		// This cast fails with ClassCastException unless the listener is attached to an
		// ObjectResult.
		ObjectResult result = (ObjectResult)task;
		String content = EnvelopeStrings.start + "<EllaTecCollectShop xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		content += "<shopNr>" + shopNr + "</shopNr>";
		content += "</EllaTecCollectShop>";
		content += EnvelopeStrings.end;

		StringResult res = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		res.complete();
		if (!res.isRunning()) {
			result.setResult(res.getCode(), res.getMessage());
			return;
		}

		String resultText = res.value;

		MarkupParser parser = new MarkupParser(resultText);
		parser = MarkupParser.findElement(parser, "EllaTecCollectShopResult");
		if (parser == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The PlayerState fields are read from the result element's children, not from the element
		// itself.
		parser = parser.getChild();
		result.value = PlayerState.fromXml(parser);

		result.markRunning();
	}

}
