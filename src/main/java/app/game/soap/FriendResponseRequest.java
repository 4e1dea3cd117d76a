/*
 * Sends a FriendResponse SOAP call when a task finishes and stores the integer the server returns
 * in an IntTask. The body carries sessionID, friendID and accept. The reply's FriendResponseResult
 * text is parsed as an int, while a failed post passes its code and message straight to the task.
 */
package app.game.soap;

import app.net.ContentTypes;
import app.net.HttpHelper;
import app.core.net.SoapEnvelope;
import app.task.IntTask;
import app.task.StringTask;
import app.task.Task;
import app.task.TaskListener;
import app.xml.XmlParser;

public final class FriendResponseRequest implements TaskListener {
		
	private String url;
	private String namespace;
	
	public String sessionId;
	public int friendId;
	public boolean accept;
	
	public FriendResponseRequest(String url, String namespace, String sessionId, int friendId, boolean accept) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.friendId = friendId;
		this.accept = accept;
	}
	
	@Override
	public final void onFinished(Task task) {
		IntTask intTask = (IntTask) task;
		
		String request = SoapEnvelope.header;
		request += "<FriendResponse xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		request += "<friendID>" + this.friendId + "</friendID>";
		// Java prints the boolean as true or false, so accept true gives <accept>true</accept>.
		request += "<accept>" + this.accept + "</accept>";
		request += "</FriendResponse>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			intTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "FriendResponseResult");

			if (parser == null) {
				intTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				// Non-numeric or empty content makes parseInt throw NumberFormatException out of
				// onFinished, before markSucceeded runs.
				intTask.value = Integer.parseInt(parser.getContent());
				intTask.markSucceeded();
			}
		}
	}
}
