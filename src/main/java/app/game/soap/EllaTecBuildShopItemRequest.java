package app.game.soap;

import app.net.HttpHelper;
import app.net.ContentTypes;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

/**
 * Request class to wrap the EllaTecBuildShopItem needs (and allows deferred invocation).
 */
public final class EllaTecBuildShopItemRequest implements TaskListener
{	
	private String endpointUrl;
	private String namespace;
	public String sessionId;
	public int shopNr;
	public int itemType;
	public boolean inCellar;

	public EllaTecBuildShopItemRequest (String endpointUrl, String namespace, String sessionId, int shopNr, int itemType, boolean inCellar)
	{
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.shopNr = shopNr;
		this.itemType = itemType;
		this.inCellar = inCellar;
	}

	/**
	 * Builds and posts the request on the caller's thread, blocking in cancel(). Fields are read
	 * now, so edits after construction are sent. Needs an ObjectTask.
	 */
	@Override
	public final void onFinished (Task task)
	{
		ObjectTask wrapper = (ObjectTask)task;
		String envelope = SoapEnvelope.header;
		envelope += "<EllaTecBuildShopItem xmlns=\"" + this.namespace + "\">";
		envelope += "<sessionID>" + this.sessionId + "</sessionID>";
		envelope += "<shopNr>" + this.shopNr + "</shopNr>";
		envelope += "<itemType>" + this.itemType + "</itemType>";
		// inCellar is written as the text true or false.
		envelope += "<inCellar>" + this.inCellar + "</inCellar>";
		envelope += "</EllaTecBuildShopItem>";
		envelope += SoapEnvelope.footer;
		
		StringTask soapTask = HttpHelper.post(this.endpointUrl, envelope, ContentTypes.SOAP_XML);
		soapTask.cancel();

		if (!soapTask.isSucceeded()) {
			wrapper.setResult(soapTask.getResultCode(), soapTask.getMessage());
		}
		else {
			String content = soapTask.value;
			XmlParser dom = new XmlParser(content);

			// -500 marks a reply without EllaTecBuildShopItemResult; transport errors keep
			// their own code.
			XmlParser result = XmlParser.findElement(dom, "EllaTecBuildShopItemResult");
			if (result == null)
				wrapper.setResult(-500, "Failed to parse result from soap call.");
			else {
				wrapper.value = PlayerStatus.parse(result.getChild());
				wrapper.markSucceeded();
			}
		}
	}
}
