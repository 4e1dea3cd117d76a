/*
 * Fetches PlayerFriend entries through a GetLikees SOAP call that takes only the session id, when
 * a task finishes, and stores them in the task as an array. A failed post passes its result code
 * and message to the task, and a reply without GetLikeesResult sets -500. Otherwise
 * PlayerFriendArray.parse reads the result's child and success is marked.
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

public final class GetLikeesRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	
	public GetLikeesRequest(String url, String namespace, String sessionId) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectArrayTask<PlayerFriend> arrayTask = (ObjectArrayTask<PlayerFriend>) task;
		
		String request = SoapEnvelope.header;
		request += "<GetLikees xmlns=\"" + this.namespace + "\">";
		// A null sessionId is concatenated as the text null rather than failing.
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		request += "</GetLikees>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			arrayTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "GetLikeesResult");

			if (parser == null) {
				arrayTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				arrayTask.value = PlayerFriendArray.parse(parser.getChild());
				arrayTask.markSucceeded();
			}
		}
	}
}
