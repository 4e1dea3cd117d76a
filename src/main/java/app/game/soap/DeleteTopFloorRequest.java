/*
 * Posts a DeleteTopFloor SOAP call when a task finishes and stores the server's PlayerStatus reply
 * in that task. onFinished builds the envelope from the current field values and posts it through
 * HttpHelper. It then either copies the HTTP call's result code and message into the task, or
 * finds the DeleteTopFloorResult element and parses its child.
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

public final class DeleteTopFloorRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public int buildingId;
	
	public DeleteTopFloorRequest(String url, String namespace, String sessionId, int buildingId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.buildingId = buildingId;
	}
	
	@Override
	public final void onFinished(Task task) {
		// The listener must be attached to an ObjectTask<PlayerStatus>; any other task type throws
		// ClassCastException here, before any request is built.
		ObjectTask<PlayerStatus> objectTask = (ObjectTask<PlayerStatus>) task;
		
		String request = SoapEnvelope.header;
		request += "<DeleteTopFloor xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		request += "<buildingId>" + this.buildingId + "</buildingId>";
		request += "</DeleteTopFloor>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			objectTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "DeleteTopFloorResult");

			if (parser == null) {
				// -500 marks a reply that came back but had no DeleteTopFloorResult element.
				objectTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				objectTask.value = PlayerStatus.parse(parser.getChild());
				objectTask.markSucceeded();
			}
		}
	}
}
