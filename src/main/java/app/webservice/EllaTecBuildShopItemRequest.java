/*
 * Sends the build-shop-item SOAP call for one shop, item type and cellar flag and stores the reply
 * as a PlayerState on the task. onComplete builds the envelope from the fields, posts it and
 * waits, then sets the parsed state or copies the HTTP error code and message onto the task.
 */
package app.webservice;

import c.a.a.a.http.ContentTypes;
import c.a.a.a.http.EnvelopeStrings;
import c.a.a.a.http.HttpClient;
import c.a.a.a.markup.MarkupParser;
import app.worker.CompletionListener;
import app.worker.ObjectResult;
import app.worker.StringResult;
import app.worker.Task;

/**
 * Builds a new shop item.
 */
public final class EllaTecBuildShopItemRequest implements CompletionListener {

	/** The session id that should be used for the call.  */
	public String sessionId;
	/** The shop Nr.  */
	public int shopNr;
	/** The type of item.  */
	public int itemType;
	/** Whether the item is built in the cellar.  */
	public boolean inCellar;






	private String namespace;
	private String url;

	public EllaTecBuildShopItemRequest(String url, String namespace, String sessionId, int shopNr, int itemType, boolean inCellar) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.shopNr = shopNr;
		this.itemType = itemType;
		this.inCellar = inCellar;
	}

	@Override
	public final void onComplete(Task task) {
		// The cast fails with ClassCastException if the task is not an ObjectResult, and nothing
		// is posted then.
		ObjectResult result = (ObjectResult)task;

		String requestXml = EnvelopeStrings.prefix +
			"<EllaTecBuildShopItem xmlns=\"" + namespace + "\">";
		requestXml += "<sessionID>" + sessionId + "</sessionID>";
		requestXml += "<shopNr>" + shopNr + "</shopNr>";
		requestXml += "<itemType>" + itemType + "</itemType>";
		// A boolean concatenates as the text true or false, so inCellar is sent as
		// <inCellar>true</inCellar> or <inCellar>false</inCellar>.
		requestXml += "<inCellar>" + inCellar + "</inCellar>";
		requestXml += "</EllaTecBuildShopItem>";
		requestXml += EnvelopeStrings.suffix;

		StringResult httpResult = HttpClient.post(url, requestXml, ContentTypes.SOAP_XML);
		httpResult.complete();
		if (httpResult.isRunning()) {
			String responseXml = httpResult.value;
			MarkupParser parser = MarkupParser.findElement(new MarkupParser(responseXml), "EllaTecBuildShopItemResult");
			// -500 means the reply has no EllaTecBuildShopItemResult element.
			if (parser == null) {
				result.setResult(-500, "Failed to parse result from soap call.");
			} else {
				result.value = PlayerState.fromXml(parser.getChild());
				result.markRunning();
			}
		} else {
			// On this path the reply body is never parsed; only the HTTP result's code and message
			// reach the task.
			result.setResult(httpResult.getCode(), httpResult.getMessage());
		}
	}
}
