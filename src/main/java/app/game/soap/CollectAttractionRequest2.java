/*
 * Sends a collect-attraction SOAP call for one attraction number once a task finishes and stores
 * the parsed player status in that task. attractionNr is held as a short and is read when the
 * callback runs. A failed post or a missing result element leaves an error code and message
 * instead.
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

public final class CollectAttractionRequest2 implements TaskListener {
	private String endpointUrl;
	private String xmlNamespace;

	public String sessionId;
	public short attractionNr;

	public CollectAttractionRequest2(String endpointUrl, String xmlNamespace, String sessionId, short attractionNr) {
		this.endpointUrl = endpointUrl;
		this.xmlNamespace = xmlNamespace;

		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
	}

	@Override
	public final void onFinished(Task innerTask) {
		// A non-ObjectTask here throws ClassCastException.
		ObjectTask task = (ObjectTask) innerTask;

		String soapEnvelope = SoapEnvelope.header;
		soapEnvelope += "<ZooCollectAttraction xmlns=\"" + xmlNamespace + "\">";

		soapEnvelope += "<sessionID>" + sessionId + "</sessionID>";
		// The short prints in decimal, so attractionNr 6 gives <attractionNr>6</attractionNr>.
		soapEnvelope += "<attractionNr>" + attractionNr + "</attractionNr>";

		soapEnvelope += "</ZooCollectAttraction>";
		soapEnvelope += SoapEnvelope.footer;

		StringTask stringTask = HttpHelper.post(endpointUrl, soapEnvelope, ContentTypes.SOAP_XML);
		stringTask.cancel();
		if (!stringTask.isSucceeded()) {
			// A failed post hands its code and message to the task and returns before parsing.
			task.setResult(stringTask.getResultCode(), stringTask.getMessage());
			return;
		}

		String content = stringTask.value;
		XmlParser parser = XmlParser.findElement(new XmlParser(content), "ZooCollectAttractionResult");
		if (parser == null) {
			// -500 means no ZooCollectAttractionResult element was found in the reply.
			task.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The value is set before markSucceeded, so success always carries a status.
		task.value = PlayerStatus.parse(parser.getChild());
		task.markSucceeded();
	}
}
