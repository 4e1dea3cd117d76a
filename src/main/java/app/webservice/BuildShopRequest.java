/*
 * Builds a SOAP EllaTecBuildShop envelope from the session id, shop type and shop number, posts it
 * over HTTP, and turns the reply into a PlayerState placed on the task passed to onComplete. A
 * failed post copies the post result's code and message onto that task, and a reply without the
 * result element yields code -500. Only a parsed reply sets value and marks the task running.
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
 * Sends the EllaTecBuildShop call once its task completes and stores the returned PlayerState
 * on that task.
 */
public final class BuildShopRequest implements CompletionListener {

	public String sessionId;
	public int shopType;
	public int shopNr;

	private String url;
	private String namespace;

	public BuildShopRequest(String url, String namespace, String sessionId, int shopType, int shopNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.shopType = shopType;
		this.shopNr = shopNr;
	}

	@Override
	public final void onComplete(Task task) {
		// The task must be an ObjectResult, or this cast throws ClassCastException.
		ObjectResult result = (ObjectResult)task;
		String content = EnvelopeStrings.start + "<EllaTecBuildShop xmlns=\"" + namespace + "\">";
		content += "<sessionID>" + sessionId + "</sessionID>";
		// Numbers go in as decimal text; for example, shopType 3 and shopNr 12 add
		// <shopType>3</shopType><shopNr>12</shopNr>.
		content += "<shopType>" + shopType + "</shopType>";
		content += "<shopNr>" + shopNr + "</shopNr>";
		content += "</EllaTecBuildShop>";
		content += EnvelopeStrings.end;

		StringResult res = HttpClient.post(url, content, ContentTypes.SOAP_XML);
		res.complete();
		if (!res.isRunning()) {
			result.setResult(res.getCode(), res.getMessage());
			return;
		}

		String resultText = res.value;

		MarkupParser parser = new MarkupParser(resultText);
		parser = MarkupParser.findElement(parser, "EllaTecBuildShopResult");
		if (parser == null) {
			result.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		parser = parser.getChild();
		result.value = PlayerState.fromXml(parser);

		result.markRunning();
	}

}
