/*
 * Wraps the PopstarsFinishItem SOAP call: onFinished puts sessionId, slotId and payment into the
 * envelope in that element order and posts it over HTTP. If both the transport and the lookup of
 * PopstarsFinishItemResult succeed, it leaves the decoded children of that element in the task's
 * value.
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

public final class FinishItemRequest2 implements TaskListener {
	public String sessionId;
	public short slotId;
	public int payment;
	private String endpointUrl;
	private String namespace;
	
	public FinishItemRequest2(String endpointUrl, String namespace, String sessionId, short slotId, int payment) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.slotId = slotId;
		this.payment = payment;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<PopstarsFinishItem xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<slotId>" + slotId + "</slotId>";
		request += "<payment>" + payment + "</payment>";
		request += "</PopstarsFinishItem>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		// A failed post ends here with the HTTP task's code and message copied over, so value is
		// left unset and markSucceeded is not called.
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "PopstarsFinishItemResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		t.value = DecodeText.decode(child.getChild());
		t.markSucceeded();
	}
}
