/*
 * Sends the PopstarsStartConcert SOAP call, whose only argument is sessionId, when its task
 * finishes. The HTTP reply is searched for PopstarsStartConcertResult, and its children are
 * decoded by DecodeText.decode into the task value before markSucceeded runs. A transport failure
 * copies the HTTP task's code and message, and a missing result element sets -500 with a fixed
 * message.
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

public final class StartConcertRequest implements TaskListener {
	public String sessionId;
	private String endpointUrl;
	private String namespace;
	
	public StartConcertRequest(String endpointUrl, String namespace, String sessionId) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<PopstarsStartConcert xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "</PopstarsStartConcert>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		// From here request holds the response body, not the envelope that was sent.
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "PopstarsStartConcertResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		t.value = DecodeText.decode(child.getChild());
		t.markSucceeded();
	}
}
