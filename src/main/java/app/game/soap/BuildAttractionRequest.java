/*
 * Sends a build-attraction SOAP call when a task finishes, writing the public fields into the body
 * at that moment. The reply's ZooBuildAttractionResult child is parsed into a player status and
 * stored in the task. A failed post or a reply without that element instead leaves an error code
 * and message on the task.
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

public final class BuildAttractionRequest implements TaskListener {
	private String endpointUrl;
	private String xmlNamespace;

	public String sessionId;
	public int type;
	public int attractionNr;

	public BuildAttractionRequest(String endpointUrl, String xmlNamespace, String sessionId, int type, int attractionNr) {
		this.endpointUrl = endpointUrl;
		this.xmlNamespace = xmlNamespace;

		this.sessionId = sessionId;
		this.type = type;
		this.attractionNr = attractionNr;
	}

	@Override
	public final void onFinished(Task innerTask) {
		// The cast requires the finished task to be an ObjectTask; other Task types throw
		// ClassCastException here.
		ObjectTask task = (ObjectTask) innerTask;

		String soapEnvelope = SoapEnvelope.header;
		soapEnvelope += "<ZooBuildAttraction xmlns=\"" + xmlNamespace + "\">";

		soapEnvelope += "<sessionID>" + sessionId + "</sessionID>";
		// type comes before attractionNr in the body; for example, type 2 and attractionNr 5 give
		// <type>2</type><attractionNr>5</attractionNr>.
		soapEnvelope += "<type>" + type + "</type>";
		soapEnvelope += "<attractionNr>" + attractionNr + "</attractionNr>";

		soapEnvelope += "</ZooBuildAttraction>";
		soapEnvelope += SoapEnvelope.footer;

		StringTask stringTask = HttpHelper.post(endpointUrl, soapEnvelope, ContentTypes.SOAP_XML);
		stringTask.cancel();
		if (!stringTask.isSucceeded()) {
			// Transport failures pass the post's own code and message through unchanged and return
			// before any parsing.
			task.setResult(stringTask.getResultCode(), stringTask.getMessage());
			return;
		}

		String content = stringTask.value;
		XmlParser parser = XmlParser.findElement(new XmlParser(content), "ZooBuildAttractionResult");
		if (parser == null) {
			// -500 is used only when the result element is missing from an otherwise successful
			// reply.
			task.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		task.value = PlayerStatus.parse(parser.getChild());
		// Success is marked only after the value is in place.
		task.markSucceeded();
	}
}
