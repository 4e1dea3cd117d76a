/*
 * Issues a FinishItem2 SOAP call carrying a floor number, building id and slot id when a task
 * finishes, and puts the returned PlayerStatus into that task. The three ints are read from the
 * public fields at call time. A failed post forwards its result code and message, while a
 * successful one is parsed from the child of FinishItem2Result.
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

public final class FinishItem2Request implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int slotId;
	
	public FinishItem2Request(String url, String namespace, String sessionId, int floorNr, int buildingId, int slotId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.slotId = slotId;
	}
	
	@Override
	public final void onFinished(Task task) {
		// The cast fixes the task type: only an ObjectTask<PlayerStatus> passes; others throw
		// ClassCastException before any request is sent.
		ObjectTask<PlayerStatus> objectTask = (ObjectTask<PlayerStatus>) task;
		
		String request = SoapEnvelope.header;
		request += "<FinishItem2 xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		request += "<floorNr>" + this.floorNr + "</floorNr>";
		request += "<buildingId>" + this.buildingId + "</buildingId>";
		request += "<slotId>" + this.slotId + "</slotId>";
		request += "</FinishItem2>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			objectTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "FinishItem2Result");

			// -500 here means the reply came back but had no FinishItem2Result element.
			if (parser == null) {
				objectTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				objectTask.value = PlayerStatus.parse(parser.getChild());
				objectTask.markSucceeded();
			}
		}
	}
}
