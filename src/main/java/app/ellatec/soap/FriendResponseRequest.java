/*
 * Sends a FriendResponse SOAP call carrying sessionId, friendId and the accept flag when the
 * observed task completes. It stores either the post's error or the integer text of
 * FriendResponseResult on that task.
 */
package app.ellatec.soap;

import app.markup.XmlParser;
import app.net.http.ContentTypes;
import app.net.http.HttpClient;
import app.net.http.SoapEnvelope;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.tasks.TaskListener;

/** Soap wrapper for the call FriendResponse(sessionID, friendID, accept);
  * the result is parsed as an int.
  */

public final class FriendResponseRequest implements TaskListener
{
	private String url;
	private String namespace;

	public String sessionId;
	public int friendId;
	public boolean accept;


	public FriendResponseRequest(String url, String namespace, String sessionId,
			int friendId, boolean accept)
	{
		this.url = url;
		this.namespace = namespace;

		this.sessionId = sessionId;
		this.friendId = friendId;
		this.accept = accept;
	}

	@Override
	public final void onDone(QueuedTask result)
	{
		// The listener must be attached to a QueuedIntTask, since the parsed int is stored in its
		// value field.
		QueuedIntTask task = (QueuedIntTask) result;
		String xml = SoapEnvelope.prefix + "<FriendResponse xmlns=\""
				+ namespace + "\">";
		xml += "<sessionID>" + sessionId + "</sessionID>";
		xml += "<friendID>" + friendId + "</friendID>";
		// Java renders the boolean as lowercase true or false, which matches the xsd:boolean
		// lexical form.
		xml += "<accept>" + accept + "</accept>";
		xml += "</FriendResponse>";
		xml += SoapEnvelope.suffix;
		QueuedStringTask postTask = HttpClient.post(url, xml, ContentTypes.soap);
		postTask.finish();
		if (!postTask.isReady()) {
			task.setError(postTask.getCode(), postTask.getMessage());
			return;
		}

		xml = postTask.value;
		XmlParser parser = new XmlParser(xml);
		parser = XmlParser.findElement(parser, "FriendResponseResult");
		if (parser == null) {
			task.setError(-500, "Failed to parse result from soap call.");
			return;
		}

		// Content that is not a decimal int makes Integer.parseInt throw NumberFormatException out
		// of onDone before markReady is reached.
		task.value = Integer.parseInt(parser.getContent());
		task.markReady();
	}

}
