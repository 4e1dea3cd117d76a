/*
 * Sends a build-item SOAP call with the seven public request fields once a task finishes, then
 * stores the parsed player status in that task. The fields are read at callback time, in the order
 * attractionNr, slotNr, type, featureId, rubyCost, inCellar after the session ID, and that order
 * is the element order of the body. Errors end the callback early and leave a code and message on
 * the task.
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

public final class BuildItemRequest implements TaskListener {
	private String endpointUrl;
	private String xmlNamespace;

	public String sessionId;
	public int attractionNr;
	public int slotNr;
	public int type;
	public int featureId;
	public int rubyCost;
	public boolean inCellar;

	public BuildItemRequest(String endpointUrl, String xmlNamespace, String sessionId, int attractionNr, int slotNr, int type, int featureId, int rubyCost, boolean inCellar) {
		this.endpointUrl = endpointUrl;
		this.xmlNamespace = xmlNamespace;

		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
		this.slotNr = slotNr;
		this.type = type;
		this.featureId = featureId;
		this.rubyCost = rubyCost;
		this.inCellar = inCellar;
	}

	@Override
	public final void onFinished(Task innerTask) {
		// The finished task must be an ObjectTask, or this cast throws ClassCastException.
		ObjectTask task = (ObjectTask) innerTask;

		String soapEnvelope = SoapEnvelope.header;
		soapEnvelope += "<ZooBuildItem xmlns=\"" + xmlNamespace + "\">";

		soapEnvelope += "<sessionID>" + sessionId + "</sessionID>";
		soapEnvelope += "<attractionNr>" + attractionNr + "</attractionNr>";
		soapEnvelope += "<slotNr>" + slotNr + "</slotNr>";
		soapEnvelope += "<type>" + type + "</type>";
		soapEnvelope += "<featureId>" + featureId + "</featureId>";
		// rubyCost is sent exactly as held, with no check against the player's funds on this side.
		soapEnvelope += "<rubyCost>" + rubyCost + "</rubyCost>";
		// A boolean concatenates as the word true or false, so inCellar false gives
		// <inCellar>false</inCellar>.
		soapEnvelope += "<inCellar>" + inCellar + "</inCellar>";

		soapEnvelope += "</ZooBuildItem>";
		soapEnvelope += SoapEnvelope.footer;

		StringTask stringTask = HttpHelper.post(endpointUrl, soapEnvelope, ContentTypes.SOAP_XML);
		stringTask.cancel();
		if (!stringTask.isSucceeded()) {
			// A failed post leaves its code and message on the task, and no value is set.
			task.setResult(stringTask.getResultCode(), stringTask.getMessage());
			return;
		}

		String content = stringTask.value;
		XmlParser parser = XmlParser.findElement(new XmlParser(content), "ZooBuildItemResult");
		if (parser == null) {
			// -500 signals that the reply had no ZooBuildItemResult element; the task stays
			// unsucceeded.
			task.setResult(-500, "Failed to parse result from soap call.");
			return;
		}

		// The value is set before markSucceeded, so success always comes with a parsed status.
		task.value = PlayerStatus.parse(parser.getChild());
		task.markSucceeded();
	}
}
