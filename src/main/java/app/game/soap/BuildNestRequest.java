/*
 * Sends a build-nest SOAP call for one nest number once a task finishes and stores the parsed
 * player status in that task. nestNr is a short and is written into the body at callback time. A
 * failed post or an unparseable reply leaves a result code and message on the task instead.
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

public final class BuildNestRequest implements TaskListener {
	private String endpointUrl;
	private String xmlNamespace;

	public String sessionId;
	public short nestNr;

	public BuildNestRequest(String endpointUrl, String xmlNamespace, String sessionId, short nestNr) {
		this.endpointUrl = endpointUrl;
		this.xmlNamespace = xmlNamespace;

		this.sessionId = sessionId;
		this.nestNr = nestNr;
	}

	@Override
	public final void onFinished(Task innerTask) {
		// The finished task must be an ObjectTask; other types throw ClassCastException.
		ObjectTask task = (ObjectTask) innerTask;

		String soapEnvelope = SoapEnvelope.header;
		soapEnvelope += "<ZooBuildNest xmlns=\"" + xmlNamespace + "\">";

		soapEnvelope += "<sessionID>" + sessionId + "</sessionID>";
		// A short concatenates in decimal like an int, so nestNr 7 gives <nestNr>7</nestNr> and a
		// negative value keeps its minus sign.
		soapEnvelope += "<nestNr>" + nestNr + "</nestNr>";

		soapEnvelope += "</ZooBuildNest>";
		soapEnvelope += SoapEnvelope.footer;

		StringTask stringTask = HttpHelper.post(endpointUrl, soapEnvelope, ContentTypes.SOAP_XML);
		stringTask.cancel();
		if (!stringTask.isSucceeded()) {
			// Transport errors are passed on with their own code and message.
			task.setResult(stringTask.getResultCode(), stringTask.getMessage());
			return;
		}

		String content = stringTask.value;
		XmlParser parser = XmlParser.findElement(new XmlParser(content), "ZooBuildNestResult");
		if (parser == null) {
			// -500 means the ZooBuildNestResult element was not found.
			task.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// Success is marked only after the parsed value is stored.
		task.value = PlayerStatus.parse(parser.getChild());
		task.markSucceeded();
	}
}
