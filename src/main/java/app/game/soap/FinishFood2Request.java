/*
 * Issues a FinishFood2 SOAP call carrying a floor number, building id and stove number when a task
 * finishes, and puts the returned PlayerStatus into that task. onFinished reads the three ints
 * from the public fields at call time and posts the envelope as SOAP XML. On success it parses the
 * child of FinishFood2Result; on HTTP failure it forwards the call's code and message.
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

public final class FinishFood2Request implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public int floorNr;
	public int buildingId;
	public int stoveNr;
	
	public FinishFood2Request(String url, String namespace, String sessionId, int floorNr, int buildingId, int stoveNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.floorNr = floorNr;
		this.buildingId = buildingId;
		this.stoveNr = stoveNr;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask<PlayerStatus> objectTask = (ObjectTask<PlayerStatus>) task;
		
		String request = SoapEnvelope.header;
		request += "<FinishFood2 xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		// Parameters are written in the order floorNr, buildingId, stoveNr; for floor 2, building
		// 5, stove 1 the body holds
		// <floorNr>2</floorNr><buildingId>5</buildingId><stoveNr>1</stoveNr>.
		request += "<floorNr>" + this.floorNr + "</floorNr>";
		request += "<buildingId>" + this.buildingId + "</buildingId>";
		request += "<stoveNr>" + this.stoveNr + "</stoveNr>";
		request += "</FinishFood2>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			objectTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "FinishFood2Result");

			if (parser == null) {
				objectTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				objectTask.value = PlayerStatus.parse(parser.getChild());
				objectTask.markSucceeded();
			}
		}
	}
}
