/*
 * Reports a FoundBalloon amount to the server in a SOAP call when a task finishes, and stores the
 * PlayerStatus reply in that task. The request holds sessionID and amount. After the post the task
 * receives the call's failure code and message, or -500 when FoundBalloonResult is absent, or the
 * parsed status with success marked.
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

public final class FoundBalloonRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public int amount;
	
	public FoundBalloonRequest(String url, String namespace, String sessionId, int amount) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.amount = amount;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask<PlayerStatus> objectTask = (ObjectTask<PlayerStatus>) task;
		
		String request = SoapEnvelope.header;
		request += "<FoundBalloon xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		// amount is sent as is, so zero or a negative number appears literally, for example
		// <amount>-3</amount>.
		request += "<amount>" + this.amount + "</amount>";
		request += "</FoundBalloon>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			objectTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "FoundBalloonResult");

			if (parser == null) {
				objectTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				objectTask.value = PlayerStatus.parse(parser.getChild());
				objectTask.markSucceeded();
			}
		}
	}
}
