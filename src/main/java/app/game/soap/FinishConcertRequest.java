/*
 * Sends the PopstarsFinishConcert SOAP call carrying sessionId and score from onFinished, then
 * stores the decoded contents of PopstarsFinishConcertResult in the task. On transport failure the
 * task takes the HTTP task's result code and message, and a reply without the result element
 * yields code -500; markSucceeded runs only after both checks pass.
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

public final class FinishConcertRequest implements TaskListener {
	public String sessionId;
	public short score;
	private String endpointUrl;
	private String namespace;
	
	public FinishConcertRequest(String endpointUrl, String namespace, String sessionId, short score) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.score = score;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<PopstarsFinishConcert xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		// score is a short, so it is written as decimal text between -32768 and 32767.
		request += "<score>" + score + "</score>";
		request += "</PopstarsFinishConcert>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "PopstarsFinishConcertResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		t.value = DecodeText.decode(child.getChild());
		t.markSucceeded();
	}
}
