/*
 * Fetches a list of PlayerFriend entries through the GetFriendRequests SOAP call when a task
 * finishes and stores them as an array in that task. Only sessionID is sent. A successful reply is
 * searched for GetFriendRequestsResult and its child is handed to PlayerFriendArray.parse;
 * otherwise the task gets the call's code and message, or -500.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.core.net.SoapEnvelope;
import app.task.ObjectArrayTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class GetFriendRequestsRequest implements TaskListener {
		
	private String url;
	private String namespace;
	
	public String sessionId;
	
	public GetFriendRequestsRequest(String url, String namespace, String sessionId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}

	@Override
	public final void onFinished(Task task) {
		// This cast checks only the raw ObjectArrayTask type; the PlayerFriend element type is not
		// verified at runtime.
		ObjectArrayTask<PlayerFriend> arrayTask = (ObjectArrayTask<PlayerFriend>) task;
		
		String request = SoapEnvelope.header;
		request += "<GetFriendRequests xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		request += "</GetFriendRequests>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			arrayTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "GetFriendRequestsResult");

			if (parser == null) {
				arrayTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				arrayTask.value = PlayerFriendArray.parse(parser.getChild());
				arrayTask.markSucceeded();
			}
		}
	}
}
