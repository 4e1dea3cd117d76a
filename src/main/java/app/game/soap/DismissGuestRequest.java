/*
 * Sends a DismissGuest SOAP call for one guest id when a task finishes and stores the resulting
 * PlayerStatus in that task. The envelope wraps sessionID and guestID between SoapEnvelope.header
 * and footer. A failed post hands its result code and message to the task, and a successful one is
 * searched for DismissGuestResult.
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

public final class DismissGuestRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public int guestId;
	
	public DismissGuestRequest(String url, String namespace, String sessionId, int guestId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.guestId = guestId;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask<PlayerStatus> objectTask = (ObjectTask<PlayerStatus>) task;
		
		String request = SoapEnvelope.header;
		request += "<DismissGuest xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		// The tag is spelled guestID, matching sessionID rather than the field name guestId.
		request += "<guestID>" + this.guestId + "</guestID>";
		request += "</DismissGuest>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			objectTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "DismissGuestResult");

			// A missing DismissGuestResult leaves value unset and records -500.
			if (parser == null) {
				objectTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				objectTask.value = PlayerStatus.parse(parser.getChild());
				objectTask.markSucceeded();
			}
		}
	}
}
