/*
 * Performs the PopstarsFinishConcertCooldown SOAP call when its task runs: onFinished builds the
 * envelope from sessionId and payment, posts it, and fills the task with the decoded result. The
 * fields are public and not final, so whatever they hold at the moment onFinished runs is what
 * gets sent.
 */
package app.game.soap;

import app.net.HttpHelper;
import app.net.ContentTypes;
import app.net.SoapEnvelope;
import app.task.ObjectTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class FinishConcertCooldownRequest implements TaskListener {
	public String sessionId;
	public int payment;
	private String endpointUrl;
	private String namespace;
	
	public FinishConcertCooldownRequest(String endpointUrl, String namespace, String sessionId, int payment) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.payment = payment;
	}
	
	@Override
	public final void onFinished(Task task) {
		// The task handed in must be an ObjectTask; any other type fails here with a
		// ClassCastException.
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<PopstarsFinishConcertCooldown xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<payment>" + payment + "</payment>";
		request += "</PopstarsFinishConcertCooldown>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		// From here the request variable holds the response body.
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "PopstarsFinishConcertCooldownResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		t.value = DecodeText.decode(child.getChild());
		t.markSucceeded();
	}
}
