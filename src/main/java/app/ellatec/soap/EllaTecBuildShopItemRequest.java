/*
 * Builds a build-shop-item SOAP request from the session, shop number, item type and cellar flag,
 * then posts it. On success it parses the result element's child into a status and stores it in
 * the task. onDone casts its argument to QueuedObjectTask, so it must be attached to that kind of
 * task.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/**
 * Posts a EllaTecBuildShopItem SOAP call and stores the returned PlayerStatus in the task.
 */
public final class EllaTecBuildShopItemRequest implements TaskListener
{
	private String url;
	private String namespace;
	public String sessionId;
	public int shopNr;
	public int itemType;
	public boolean inCellar;

	public EllaTecBuildShopItemRequest(String url, String namespace, String sessionId, int shopNr, int itemType, boolean inCellar)
	{
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.shopNr = shopNr;
		this.itemType = itemType;
		this.inCellar = inCellar;
	}
	
	@Override public final void onDone(QueuedTask task)
	{
		QueuedObjectTask objectTask = (QueuedObjectTask)task;

		String message = SoapEnvelope.header + "<EllaTecBuildShopItem xmlns=\"" + namespace + "\">";
		message += "<sessionID>" + sessionId + "</sessionID>";
		message += "<shopNr>" + shopNr + "</shopNr>";
		message += "<itemType>" + itemType + "</itemType>";
		// The boolean becomes the text true or false in the XML body.
		message += "<inCellar>" + inCellar + "</inCellar>";
		message += "</EllaTecBuildShopItem>";
		message += SoapEnvelope.footer;

		QueuedStringTask response = HttpClient.post(url, message, ContentTypes.soap);
		response.finish();

		// A failed post ends here with the HTTP code and message on the task, leaving value unset.
		if (!response.isReady()) 
		{
			objectTask.setError(response.getCode(), response.getMessage());
			return;
		}

		String body = response.value;
		XmlParser node = XmlParser.findElement(new XmlParser(body), "EllaTecBuildShopItemResult");

		if (node == null)
		{
			// -500 marks a reply without a EllaTecBuildShopItemResult element.
			objectTask.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// Only a reply that contains the result element reaches this point.
		objectTask.value = PlayerStatus.parse(node.getChild());
		objectTask.markReady();
	}
}
