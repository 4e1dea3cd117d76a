/*
 * Issues the RequestFriend SOAP call for friendId under sessionId when its task finishes, and
 * returns the server's answer as an int. It follows the same post, check and parse steps as the
 * other request listeners here, but it expects an IntTask and reads the result element's text
 * directly.
 */
package app.game.soap;

import app.net.HttpHelper;
import app.net.ContentTypes;
import app.net.SoapEnvelope;
import app.task.IntTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class FriendRequest implements TaskListener {
	public String sessionId;
	public int friendId;
	private String endpointUrl;
	private String namespace;
	
	public FriendRequest(String endpointUrl, String namespace, String sessionId, int friendId) {
		this.endpointUrl = endpointUrl;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.friendId = friendId;
	}
	
	@Override
	public final void onFinished(Task task) {
		IntTask t = (IntTask)task;
		String request = SoapEnvelope.prefix + "<RequestFriend xmlns=\"" + namespace + "\">";
		request += "<sessionID>" + sessionId + "</sessionID>";
		request += "<friendID>" + friendId + "</friendID>";
		request += "</RequestFriend>" + SoapEnvelope.suffix;
		
		StringTask sub = HttpHelper.post(endpointUrl, request, ContentTypes.SOAP_XML);
		sub.cancel();
		
		if (!sub.isSucceeded()) {
			t.setResult(sub.getResultCode(), sub.getMessage());
			return;
		}
		
		request = (String)sub.value;
		
		XmlParser xml = new XmlParser(request);
		XmlParser child = XmlParser.findElement(xml, "RequestFriendResult");
		if (child == null) {
			t.setResult(-500, "Failed to parse result from soap call.");
			return;
		}
		
		// Text that is not a decimal int throws NumberFormatException here, so markSucceeded is
		// never reached.
		t.value = Integer.parseInt(child.getContent());
		t.markSucceeded();
	}
}
