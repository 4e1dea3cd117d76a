/*
 * Sends a build-shop-item SOAP call with the shop number, item type and cellar flag once a task
 * finishes, then stores the parsed player status on that task. Fields are read at callback time,
 * so whatever they hold then is sent. Transport and parse failures each leave a code and message
 * on the task instead.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class BuildShopItemRequest implements TaskListener {
	private String endpointUrl;
	private String xmlNamespace;

	public String sessionId;
	public int shopNr;
	public int itemType;
	public boolean inCellar;

	public BuildShopItemRequest(String endpointUrl, String xmlNamespace, String sessionId, int shopNr, int itemType, boolean inCellar) {
		this.endpointUrl = endpointUrl;
		this.xmlNamespace = xmlNamespace;

		this.sessionId = sessionId;
		this.shopNr = shopNr;
		this.itemType = itemType;
		this.inCellar = inCellar;
	}

	@Override
	public final void onFinished(Task innerTask) {
		// The cast requires an ObjectTask; any other Task throws ClassCastException.
		ObjectTask task = (ObjectTask) innerTask;

		String soapEnvelope = SoapEnvelope.header;
		soapEnvelope += "<ZooBuildShopItem xmlns=\"" + xmlNamespace + "\">";

		soapEnvelope += "<sessionID>" + sessionId + "</sessionID>";
		soapEnvelope += "<shopNr>" + shopNr + "</shopNr>";
		soapEnvelope += "<itemType>" + itemType + "</itemType>";
		// inCellar is written as true or false, for example <inCellar>true</inCellar>.
		soapEnvelope += "<inCellar>" + inCellar + "</inCellar>";

		soapEnvelope += "</ZooBuildShopItem>";
		soapEnvelope += SoapEnvelope.footer;

		StringTask stringTask = HttpHelper.post(endpointUrl, soapEnvelope, ContentTypes.SOAP_XML);
		stringTask.cancel();
		if (!stringTask.isSucceeded()) {
			// A failed post copies its result code and message and skips parsing.
			task.setResult(stringTask.getResultCode(), stringTask.getMessage());
			return;
		}

		String content = stringTask.value;
		XmlParser parser = XmlParser.findElement(new XmlParser(content), "ZooBuildShopItemResult");
		if (parser == null) {
			// -500 marks a reply that has no ZooBuildShopItemResult element.
			task.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Storing the value before markSucceeded means a successful task always holds a status.
		task.value = PlayerStatus.parse(parser.getChild());
		task.markSucceeded();
	}
}
