/*
 * Requests the friends list in an order chosen by orderBy through a SOAP call when a task
 * finishes, and stores the parsed PlayerFriend array in the task. The body holds sessionID and
 * orderBy. The reply flows from GetFriendsListSortedResult through PlayerFriendArray.parse, and
 * failures set either the HTTP call's code and message or -500.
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

public final class GetFriendsListSortedRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public int orderBy;
	
	public GetFriendsListSortedRequest(String url, String namespace, String sessionId, int orderBy) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.orderBy = orderBy;
	}
	
	@Override
	public final void onFinished(Task task) {
		ObjectArrayTask<PlayerFriend> arrayTask = (ObjectArrayTask<PlayerFriend>) task;
		
		String request = SoapEnvelope.header;
		request += "<GetFriendsListSorted xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		// orderBy is passed through as a number with no range check in this class; orderBy 2 is
		// sent as <orderBy>2</orderBy>.
		request += "<orderBy>" + this.orderBy + "</orderBy>";
		request += "</GetFriendsListSorted>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			arrayTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "GetFriendsListSortedResult");

			if (parser == null) {
				arrayTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				arrayTask.value = PlayerFriendArray.parse(parser.getChild());
				arrayTask.markSucceeded();
			}
		}
	}
}
