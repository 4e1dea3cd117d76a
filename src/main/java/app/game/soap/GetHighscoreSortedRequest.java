/*
 * Requests a highscore list through a GetHighscoreSorted SOAP call when a task finishes and stores
 * the parsed PlayerFriend array in the task. The body carries sessionID, orderBy and maxNr, all
 * read from public fields at call time. The GetHighscoreSortedResult child goes to
 * PlayerFriendArray.parse, and failures set the call's code and message or -500.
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

public final class GetHighscoreSortedRequest implements TaskListener {
	
	private String url;
	private String namespace;
	
	public String sessionId;
	public int orderBy;
	public int maxNr;
	
	public GetHighscoreSortedRequest(String url, String namespace, String sessionId, int orderBy, int maxNr) {
		this.url = url;
		this.namespace = namespace;
		this.sessionId = sessionId;
		this.orderBy = orderBy;
		this.maxNr = maxNr;
	}
	
	@Override
	public final void onFinished(Task task) {
		// The reply reuses the PlayerFriend type, so the task is the same kind as for the friends
		// list calls.
		ObjectArrayTask<PlayerFriend> arrayTask = (ObjectArrayTask<PlayerFriend>) task;
		
		String request = SoapEnvelope.header;
		request += "<GetHighscoreSorted xmlns=\"" + this.namespace + "\">";
		request += "<sessionID>" + this.sessionId + "</sessionID>";
		request += "<orderBy>" + this.orderBy + "</orderBy>";
		// maxNr is sent after orderBy; with orderBy 1 and maxNr 10 the body ends
		// <orderBy>1</orderBy><maxNr>10</maxNr>.
		request += "<maxNr>" + this.maxNr + "</maxNr>";
		request += "</GetHighscoreSorted>";
		request += SoapEnvelope.footer;

		StringTask call = HttpHelper.post(this.url, request, ContentTypes.SOAP_XML);
		call.cancel();

		if (!call.isSucceeded()) {
			arrayTask.setResult(call.getResultCode(), call.getMessage());
		} else {
			String xml = call.value;
			XmlParser parser = new XmlParser(xml);
			parser = XmlParser.findElement(parser, "GetHighscoreSortedResult");

			if (parser == null) {
				arrayTask.setResult(-500, "Failed to parse result from soap call.");
			} else {
				arrayTask.value = PlayerFriendArray.parse(parser.getChild());
				arrayTask.markSucceeded();
			}
		}
	}
}
