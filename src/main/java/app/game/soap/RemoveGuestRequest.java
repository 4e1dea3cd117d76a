/*
 * Sends the RemoveGuest SOAP call for guestId under sessionId when its task finishes, and stores
 * the decoded RemoveGuestResult content in the ObjectTask. Control runs straight through: build
 * the envelope, post it, copy any HTTP failure, find the result element or fail with -500, decode,
 * then mark success.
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

public final class RemoveGuestRequest implements TaskListener {
	public String sessionId;
	public int guestId;
	private String endpointUrl;
	private String namespace;
	
	public RemoveGuestRequest(String endpointUrl, String namespace, String sessionId, int guestId) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.guestId = guestId;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectTask t = (ObjectTask)task;
		String request = SoapEnvelope.prefix + "<RemoveGuest xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		// The element is named guestID, with a capital ID, in the same form as sessionID.
		request += "<guestID>" + guestId + "</guestID>";
		request += "</RemoveGuest>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "RemoveGuestResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		t.value = DecodeText.decode(child.getChild());
		t.markSucceeded();
	}
}
