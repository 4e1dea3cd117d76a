/*
 * Sends a build-lot SOAP call carrying only the session ID once a task finishes, and stores the
 * parsed player status from ZooBuildLotResult in that task. A failed post or a missing result
 * element leaves an error code and message on the task instead.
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

public final class BuildLotRequest implements TaskListener {
	private String endpointUrl;
	private String xmlNamespace;

	public String sessionId;

	public BuildLotRequest(String endpointUrl, String xmlNamespace, String sessionId) {
		this.endpointUrl = endpointUrl;
		this.xmlNamespace = xmlNamespace;

		this.sessionId = sessionId;
	}

	@Override
	public final void onFinished(Task innerTask) {
		// This cast throws ClassCastException unless the finished task is an ObjectTask.
		ObjectTask task = (ObjectTask) innerTask;

		String soapEnvelope = SoapEnvelope.header;
		soapEnvelope += "<ZooBuildLot xmlns=\"" + xmlNamespace + "\">";

		// sessionId is inserted as given; a null session ID concatenates as the text null.
		soapEnvelope += "<sessionID>" + sessionId + "</sessionID>";

		soapEnvelope += "</ZooBuildLot>";
		soapEnvelope += SoapEnvelope.footer;

		StringTask stringTask = HttpHelper.post(endpointUrl, soapEnvelope, ContentTypes.SOAP_XML);
		stringTask.cancel();
		if (!stringTask.isSucceeded()) {
			// On transport failure the post's code and message are copied, and the method returns
			// without parsing.
			task.setResult(stringTask.getResultCode(), stringTask.getMessage());
			return;
		}

		String content = stringTask.value;
		XmlParser parser = XmlParser.findElement(new XmlParser(content), "ZooBuildLotResult");
		if (parser == null) {
			// -500 marks a reply with no ZooBuildLotResult element.
			task.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The value is assigned first so the task is never marked succeeded without it.
		task.value = PlayerStatus.parse(parser.getChild());
		task.markSucceeded();
	}
}
