/*
 * Sends a SOAP call whose body element is ZooBuildShop, holding the shop type and shop number,
 * once a task finishes. The player status parsed from the reply is stored in that task. A failed
 * post or a missing ZooBuildShopResult element leaves an error code and message there instead.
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

public final class BuildShopRequest2 implements TaskListener {
	private String endpointUrl;
	private String xmlNamespace;

	public String sessionId;
	public int shopType;
	public int shopNr;

	public BuildShopRequest2(String endpointUrl, String xmlNamespace, String sessionId, int shopType, int shopNr) {
		this.endpointUrl = endpointUrl;
		this.xmlNamespace = xmlNamespace;

		this.sessionId = sessionId;
		this.shopType = shopType;
		this.shopNr = shopNr;
	}

	@Override
	public final void onFinished(Task innerTask) {
		// The finished task must be an ObjectTask, or this cast throws ClassCastException.
		ObjectTask task = (ObjectTask) innerTask;

		String soapEnvelope = SoapEnvelope.header;
		soapEnvelope += "<ZooBuildShop xmlns=\"" + xmlNamespace + "\">";

		soapEnvelope += "<sessionID>" + sessionId + "</sessionID>";
		// shopType is written before shopNr; for example, shopType 1 and shopNr 4 give
		// <shopType>1</shopType><shopNr>4</shopNr>.
		soapEnvelope += "<shopType>" + shopType + "</shopType>";
		soapEnvelope += "<shopNr>" + shopNr + "</shopNr>";

		soapEnvelope += "</ZooBuildShop>";
		soapEnvelope += SoapEnvelope.footer;

		StringTask stringTask = HttpHelper.post(endpointUrl, soapEnvelope, ContentTypes.SOAP_XML);
		stringTask.cancel();
		if (!stringTask.isSucceeded()) {
			// On transport failure the post's code and message go onto the task unchanged.
			task.setResult(stringTask.getResultCode(), stringTask.getMessage());
			return;
		}

		String content = stringTask.value;
		XmlParser parser = XmlParser.findElement(new XmlParser(content), "ZooBuildShopResult");
		if (parser == null) {
			// -500 is reserved here for a reply without the expected result element.
			task.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The value is stored before success is marked.
		task.value = PlayerStatus.parse(parser.getChild());
		task.markSucceeded();
	}
}
