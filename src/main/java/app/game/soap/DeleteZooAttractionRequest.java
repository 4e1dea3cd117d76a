/*
 * Posts a DeleteZooAttraction SOAP call when a task finishes and fills that task with the
 * PlayerStatus the server returns. The body is built from the fields at call time, so sessionId
 * and attractionNr, being public, may be changed before the task finishes. The reply either passes
 * its failure code and message to the task or is parsed from DeleteZooAttractionResult.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.core.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class DeleteZooAttractionRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public int attractionNr;
	
	public DeleteZooAttractionRequest(String url, String namespace, String sessionId, int attractionNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.attractionNr = attractionNr;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask<PlayerStatus> objectTask = (ObjectTask<PlayerStatus>) task;
		
		String request = SoapEnvelope.header;
		request += "<DeleteZooAttraction xmlns=\"" + this.namespace + "\">";
		// A null sessionId is concatenated as the text null.
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		// Int fields print as plain decimal: attractionNr 7 gives <attractionNr>7</attractionNr>.
		request += "<attractionNr>" + this.attractionNr + "</attractionNr>";
		request += "</DeleteZooAttraction>";
		request += SoapEnvelope.footer;

		// The result is read right after cancel returns, so the post must complete inside this
		// callback.
		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			objectTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "DeleteZooAttractionResult");

			if (parser == null) {
				objectTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// markSucceeded follows the value assignment, so the value is already set when the
				// task reports success.
				objectTask.value = PlayerStatus.parse(parser.getChild());
				objectTask.markSucceeded();
			}
		}
	}
}
