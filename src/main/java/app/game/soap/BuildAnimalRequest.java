/*
 * Sends a build-animal SOAP call once a task finishes and stores the parsed player status from the
 * reply in that task. The constructor fixes the endpoint and namespace and fills the public
 * request fields. onFinished reads those fields only when it runs, so any change made to them
 * before the callback is what gets sent. The outcome is one of three: a transport error, a parse
 * error, or a parsed result on the same task.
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

public final class BuildAnimalRequest implements TaskListener {
	private String endpointUrl;
	private String xmlNamespace;

	public String sessionId;
	public int attractionNr;
	public int nestNr;

	public BuildAnimalRequest(String endpointUrl, String xmlNamespace, String sessionId, int attractionNr, int nestNr) {
		this.endpointUrl = endpointUrl;
		this.xmlNamespace = xmlNamespace;

		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
		this.nestNr = nestNr;
	}

	@Override
	public final void onFinished(Task innerTask) {
		// The finished task must be an ObjectTask; any other Task type makes this cast throw
		// ClassCastException.
		ObjectTask task = (ObjectTask) innerTask;

		String soapEnvelope = SoapEnvelope.header;
		soapEnvelope += "<ZooBuildAnimal xmlns=\"" + xmlNamespace + "\">";

		soapEnvelope += "<sessionID>" + sessionId + "</sessionID>";
		// Ints are concatenated in decimal, so attractionNr 3 and nestNr 12 become
		// <attractionNr>3</attractionNr><nestNr>12</nestNr>.
		soapEnvelope += "<attractionNr>" + attractionNr + "</attractionNr>";
		soapEnvelope += "<nestNr>" + nestNr + "</nestNr>";

		soapEnvelope += "</ZooBuildAnimal>";
		soapEnvelope += SoapEnvelope.footer;

		StringTask stringTask = HttpHelper.post(endpointUrl, soapEnvelope, ContentTypes.SOAP_XML);
		stringTask.cancel();
		if (!stringTask.isSucceeded()) {
			// On a failed post, the result code and message are copied onto the task, and neither
			// a value nor success is set.
			task.setResult(stringTask.getResultCode(), stringTask.getMessage());
			return;
		}

		String content = stringTask.value;
		XmlParser parser = XmlParser.findElement(new XmlParser(content), "ZooBuildAnimalResult");
		if (parser == null) {
			// -500 marks a reply that lacks a ZooBuildAnimalResult element, which keeps it apart
			// from codes passed on from the post.
			task.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The value is assigned before markSucceeded, so the task is never reported successful
		// without its status.
		task.value = PlayerStatus.parse(parser.getChild());
		task.markSucceeded();
	}
}
